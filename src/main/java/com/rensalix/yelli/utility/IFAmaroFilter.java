package com.rensalix.yelli.utility;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The "Amaro" photo look: brighter midtones, a warm tint, slightly faded blacks and a soft dark
 * vignette towards the corners. It is computed in the shader alone, so it needs no textures.
 */
public class IFAmaroFilter extends GPUImageFilter {

    private static final String AMARO_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
            // Brighten: a gamma below 1 lifts the midtones and keeps black and white in place.
            + "    mediump vec3 color = pow(texel.rgb, vec3(0.8));\n"
            // Warm: a little more red and green, less blue.
            + "    color = color * vec3(1.06, 1.02, 0.9);\n"
            // Fade: blacks become a warm dark grey, which also softens the contrast.
            + "    color = mix(vec3(0.1, 0.08, 0.06), vec3(1.0), clamp(color, 0.0, 1.0));\n"
            // Vignette: darkens up to 30% from the middle of the edges to the corners.
            + "    highp float dist = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + "    color = color * (1.0 - 0.3 * smoothstep(0.4, 0.75, dist));\n"
            + "    gl_FragColor = vec4(color, texel.a);\n"
            + "}\n";

    public IFAmaroFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, AMARO_FRAGMENT_SHADER);
    }
}
