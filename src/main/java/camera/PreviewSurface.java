package camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds exactly one preview target; each constructor sets only its own field and leaves the other
 * null.
 */
public class PreviewSurface {

    public SurfaceTexture surfaceTexture;
    public SurfaceHolder surfaceHolder;

    /**
     * 该类的构造函数(通过 SurfaceTexture)
     * 接收 SurfaceTexture 类型的对象
     * @param surfaceTexture 表示要配置的 surfaceTexture 对象，不能为空
     */
    public PreviewSurface(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new IllegalArgumentException("surfaceTexture may not be null");
        }
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * 该类的构造函数(通过 SurfaceHolder)
     * 接收 SurfaceHolder 类型的对象
     * @param surfaceHolder 表示要配置的 surfaceHolder 对象，不能为空
     */
    public PreviewSurface(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalArgumentException("surfaceHolder may not be null");
        }
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * 为 camera 对象绑定预览目标，优先使用 surfaceHolder
     * @param camera 需要绑定预览目标的 camera 对象
     * @throws IOException 绑定预览目标失败时抛出
     */
    public void attachPreview(Camera camera) throws IOException {
        // A holder takes priority when set; otherwise the texture is used, as set by the other
        // constructor.
        if (surfaceHolder != null) {
            camera.setPreviewDisplay(surfaceHolder);
        } else {
            camera.setPreviewTexture(surfaceTexture);
        }
    }
}
