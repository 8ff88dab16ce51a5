// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageFilter: a filter is its pair of
// OpenGL ES shader sources. The stand-in renders nothing, so no GL call is made and the shaders are
// not kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }
}
