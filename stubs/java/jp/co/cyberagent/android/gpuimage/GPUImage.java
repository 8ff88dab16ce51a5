// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage: the real one renders with OpenGL
// ES through EGL, which cannot run here, so this renderer hands back the image it was given.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        // Nothing is rendered here, so the filter is not applied.
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
