/*
 * Renders each camera frame through one GL program whose fragment shader runs the whole chain:
 * colour filter, mixture, invert, vignette and sticker. Setters may run on any thread; they only
 * store volatile values or hand bitmaps to an ImageTexture. The GL thread reads these in
 * onDrawArraysPre, which binds texture units 1 to 4 and loads every uniform before each draw.
 * onInit looks up the uniform locations after the base class builds the program, and onDestroy
 * frees the textures. A type 3 curve file is first turned on the CPU into a 256×1 curve image,
 * which is bound in curve one's slot.
 */
package mobi.alriro.foodcamera.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * The camera's all-in-one filter. Filter types: 0 none; 1 one curve image; 2 two curve images, one
 * after the other; 3 an ACV curve file; 4 a lookup image. A curve image is a strip whose pixel at x
 * (0..1 across) gives each channel's new value for the old value x; a lookup image is the usual
 * 512×512 colour cube (8×8 tiles of 64×64, blue by tile). After the filter: mixture with the
 * original (1 = all filter), invert, vignette (darkening from vignetteStart to vignetteEnd away from
 * vignetteCenter, in texture coordinates) and a sticker image laid over the picture.
 * <p>
 * Texture coordinates are the input's after {@link #setRotation}. The sticker matrix (nine values
 * of an {@link Matrix}) places the sticker's unit square in those coordinates (identity: the sticker
 * covers the picture), and {@link #setStickerRotation} turns and mirrors the sticker's own
 * coordinates. Setters may be called from any thread; images are uploaded on the GL thread at the
 * next draw.
 */
public class GPUCameraSuperFilter extends GPUImageFilter implements SuperFilterInterface {

    /**
     * Both transforms act on (x, y, 1). inputTransform turns the quad's texture coordinate into
     * the input's, and stickerTransform then takes that already turned coordinate into the
     * sticker's. A sticker placement is therefore given in the same coordinates as the vignette
     * centre.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat3 inputTransform;\n"
            + "uniform mat3 stickerTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 stickerCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    vec3 coordinate = inputTransform * vec3(inputTextureCoordinate.xy, 1.0);\n"
            + "    textureCoordinate = coordinate.xy;\n"
            + "    stickerCoordinate = (stickerTransform * coordinate).xy;\n"
            + "}\n";

    /**
     * curve looks each channel up in the same channel of a strip, at its vertical middle. lookup
     * splits blue into 64 steps and blends two neighbouring tiles: for blue 0.5, blue = 31.5, so
     * tile1 is step 31 at column 7, row 3, tile2 is step 32 at column 0, row 4, and they are mixed
     * half and half. inTile keeps red and green on texel centres inside a 64-texel tile: 0 gives
     * 0.5/512 and 1 gives 0.125 − 0.5/512. Any type other than 1 to 4 leaves the colour as it is.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 stickerCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D curveTexture1;\n"
            + "uniform sampler2D curveTexture2;\n"
            + "uniform sampler2D lookupTexture;\n"
            + "uniform sampler2D stickerTexture;\n"
            + "uniform int filterType;\n"
            + "uniform float mixturePercent;\n"
            + "uniform int invert;\n"
            + "uniform int vignette;\n"
            + "uniform vec2 vignetteCenter;\n"
            + "uniform float vignetteStart;\n"
            + "uniform float vignetteEnd;\n"
            + "uniform int stickerImage;\n"
            + "vec3 curve(sampler2D curveTexture, vec3 color) {\n"
            + "    return vec3(texture2D(curveTexture, vec2(color.r, 0.5)).r,\n"
            + "                texture2D(curveTexture, vec2(color.g, 0.5)).g,\n"
            + "                texture2D(curveTexture, vec2(color.b, 0.5)).b);\n"
            + "}\n"
            + "vec3 lookup(vec3 color) {\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec2 tile1;\n"
            + "    tile1.y = floor(floor(blue) / 8.0);\n"
            + "    tile1.x = floor(blue) - tile1.y * 8.0;\n"
            + "    vec2 tile2;\n"
            + "    tile2.y = floor(ceil(blue) / 8.0);\n"
            + "    tile2.x = ceil(blue) - tile2.y * 8.0;\n"
            + "    vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "    vec3 color1 = texture2D(lookupTexture, tile1 * 0.125 + inTile).rgb;\n"
            + "    vec3 color2 = texture2D(lookupTexture, tile2 * 0.125 + inTile).rgb;\n"
            + "    return mix(color1, color2, fract(blue));\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 color = source.rgb;\n"
            + "    if (filterType == 1 || filterType == 3) {\n"
            + "        color = curve(curveTexture1, color);\n"
            + "    } else if (filterType == 2) {\n"
            + "        color = curve(curveTexture2, curve(curveTexture1, color));\n"
            + "    } else if (filterType == 4) {\n"
            + "        color = lookup(color);\n"
            + "    }\n"
            + "    color = mix(source.rgb, color, mixturePercent);\n"
            + "    if (invert == 1) {\n"
            + "        color = vec3(1.0) - color;\n"
            + "    }\n"
            + "    if (vignette == 1) {\n"
            + "        float d = distance(textureCoordinate, vignetteCenter);\n"
            + "        color = mix(color, vec3(0.0), smoothstep(vignetteStart, vignetteEnd, d));\n"
            + "    }\n"
            + "    if (stickerImage == 1\n"
            + "            && all(greaterThanEqual(stickerCoordinate, vec2(0.0)))\n"
            + "            && all(lessThanEqual(stickerCoordinate, vec2(1.0)))) {\n"
            + "        vec4 sticker = texture2D(stickerTexture, stickerCoordinate);\n"
            + "        color = sticker.rgb + color * (1.0 - sticker.a);\n"
            + "    }\n"
            + "    gl_FragColor = vec4(color, source.a);\n"
            + "}\n";

    /**
     * One image per texture slot. acvCurveImage is filled only by setAcvCurveFile and shares unit
     * 1 with curveImage1.
     */
    private final ImageTexture curveImage1 = new ImageTexture();
    private final ImageTexture curveImage2 = new ImageTexture();
    private final ImageTexture acvCurveImage = new ImageTexture();
    private final ImageTexture lookUpImage = new ImageTexture();
    private final ImageTexture stickerImage = new ImageTexture();

    /**
     * Each setter replaces a whole value, and the matrices are always new arrays, so the GL thread
     * never reads a half-written array.
     */
    private volatile int filterType;
    private volatile String acvFilePath;
    private volatile float mixturePercent = 1f;
    private volatile boolean invert;
    private volatile int vignette;
    private volatile PointF vignetteCenter = new PointF(0.5f, 0.5f);
    private volatile float vignetteStart = 0.3f;
    private volatile float vignetteEnd = 0.75f;
    private volatile int isStickerImage;
    private volatile float[] inputTransform = toGlMatrix(new Matrix());
    private volatile float[] stickerTransform = toGlMatrix(new Matrix());
    /**
     * These are the inputs of stickerTransform. They are touched only inside the synchronized
     * sticker setters, so a rotation and a placement set from two threads are combined under one
     * lock.
     */
    private Rotation stickerRotation = Rotation.NORMAL;
    private boolean stickerFlipHorizontal;
    private boolean stickerFlipVertical;
    private float[] stickerMat;

    /**
     * Uniform locations set in onInit. glGetUniformLocation gives -1 for a name the program lacks,
     * and glUniform calls ignore location -1.
     */
    private int uniformInputTransform;
    private int uniformStickerTransform;
    private int uniformCurveTexture1;
    private int uniformCurveTexture2;
    private int uniformLookupTexture;
    private int uniformStickerTexture;
    private int uniformFilterType;
    private int uniformMixturePercent;
    private int uniformInvert;
    private int uniformVignette;
    private int uniformVignetteCenter;
    private int uniformVignetteStart;
    private int uniformVignetteEnd;
    private int uniformStickerImage;

    public GPUCameraSuperFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // super.onInit must come first, since it builds the program these locations are looked up
        // in.
        super.onInit();
        int program = getProgram();
        uniformInputTransform = GLES20.glGetUniformLocation(program, "inputTransform");
        uniformStickerTransform = GLES20.glGetUniformLocation(program, "stickerTransform");
        uniformCurveTexture1 = GLES20.glGetUniformLocation(program, "curveTexture1");
        uniformCurveTexture2 = GLES20.glGetUniformLocation(program, "curveTexture2");
        uniformLookupTexture = GLES20.glGetUniformLocation(program, "lookupTexture");
        uniformStickerTexture = GLES20.glGetUniformLocation(program, "stickerTexture");
        uniformFilterType = GLES20.glGetUniformLocation(program, "filterType");
        uniformMixturePercent = GLES20.glGetUniformLocation(program, "mixturePercent");
        uniformInvert = GLES20.glGetUniformLocation(program, "invert");
        uniformVignette = GLES20.glGetUniformLocation(program, "vignette");
        uniformVignetteCenter = GLES20.glGetUniformLocation(program, "vignetteCenter");
        uniformVignetteStart = GLES20.glGetUniformLocation(program, "vignetteStart");
        uniformVignetteEnd = GLES20.glGetUniformLocation(program, "vignetteEnd");
        uniformStickerImage = GLES20.glGetUniformLocation(program, "stickerImage");
    }

    @Override
    protected void onDestroy() {
        // Only the GL textures are freed; the bitmaps stay. Each slot is marked changed, so a
        // later bind uploads it again.
        curveImage1.delete();
        curveImage2.delete();
        acvCurveImage.delete();
        lookUpImage.delete();
        stickerImage.delete();
    }

    @Override
    protected void onDrawArraysPre() {
        // filterType is read once, so the texture chosen for unit 1 and the filterType uniform
        // agree even if setFilterType runs during the draw. Type 3 puts the ACV curve image in
        // unit 1, because the shader reads type 3 from curveTexture1.
        int type = filterType;
        (type == 3 ? acvCurveImage : curveImage1).bind(1);
        GLES20.glUniform1i(uniformCurveTexture1, 1);
        // Every slot is bound on every draw, whether used or not; a slot with no image gets
        // texture 0.
        curveImage2.bind(2);
        GLES20.glUniform1i(uniformCurveTexture2, 2);
        lookUpImage.bind(3);
        GLES20.glUniform1i(uniformLookupTexture, 3);
        stickerImage.bind(4);
        GLES20.glUniform1i(uniformStickerTexture, 4);
        // bind leaves the last unit it chose active. Going back to unit 0 keeps a later texture
        // binding from landing on the sticker's unit 4.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glUniformMatrix3fv(uniformInputTransform, 1, false, inputTransform, 0);
        GLES20.glUniformMatrix3fv(uniformStickerTransform, 1, false, stickerTransform, 0);
        GLES20.glUniform1i(uniformFilterType, type);
        GLES20.glUniform1f(uniformMixturePercent, mixturePercent);
        GLES20.glUniform1i(uniformInvert, invert ? 1 : 0);
        // The shader darkens by smoothstep(vignetteStart, vignetteEnd, d), where d is the distance
        // from the centre. With 0.3, 0.75 and centre (0.5, 0.5), points within 0.3 keep their
        // colour, while a corner (d ≈ 0.707) gets smoothstep ≈ 0.975 and keeps about 2.5% of its
        // brightness.
        GLES20.glUniform1i(uniformVignette, vignette);
        // Read once into a local, so x and y come from the same PointF even if setVignetteCenter
        // runs meanwhile.
        PointF center = vignetteCenter;
        GLES20.glUniform2f(uniformVignetteCenter, center.x, center.y);
        GLES20.glUniform1f(uniformVignetteStart, vignetteStart);
        GLES20.glUniform1f(uniformVignetteEnd, vignetteEnd);
        // When on, the sticker shows only where stickerCoordinate lies in the unit square. It is
        // laid over as rgb + colour × (1 − alpha), which treats the sticker's rgb as already
        // multiplied by its alpha; the result keeps the input's alpha.
        GLES20.glUniform1i(uniformStickerImage, isStickerImage);
    }

    @Override
    public void setCurveImage1(Bitmap curveImage) {
        curveImage1.set(curveImage);
    }

    @Override
    public void setCurveImage2(Bitmap curveImage) {
        curveImage2.set(curveImage);
    }

    @Override
    public void setLookUpIamge(Bitmap lookUpIamge) {
        lookUpImage.set(lookUpIamge);
    }

    @Override
    public void setStickerBitmap(Bitmap bitmap) {
        stickerImage.set(bitmap);
    }

    /**
     * Reads the Photoshop curve file {@code resUrl} from the assets and uses it for type 3.
     *
     * @throws IllegalArgumentException when the file can't be read
     */
    @Override
    public void setAcvCurveFile(Resources resources, String resUrl) {
        acvFilePath = resUrl;
        try {
            InputStream in = resources.getAssets().open(resUrl);
            try {
                // Only the curve image changes here; the caller still has to select type 3 with
                // setFilterType.
                acvCurveImage.set(readAcvCurve(in));
            } finally {
                // The stream is closed whether reading succeeds or fails, and an IOException from
                // either step becomes an IllegalArgumentException.
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("can't read curve file " + resUrl, e);
        }
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // The corner list for the rotation and flips becomes an affine matrix on texture
        // coordinates, stored as a new array.
        inputTransform = toGlMatrix(toMatrix(
                TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)));
    }

    @Override
    public synchronized void setStickerRotation(Rotation rotation, boolean flipHorizontal,
                                                boolean flipVertical) {
        stickerRotation = rotation;
        stickerFlipHorizontal = flipHorizontal;
        stickerFlipVertical = flipVertical;
        updateStickerTransform();
    }

    @Override
    public synchronized void setStickerMat(float[] mat) {
        // The array is copied, so later edits by the caller don't move the sticker. It must hold
        // at least the nine values of a Matrix in Matrix.setValues order.
        stickerMat = mat.clone();
        updateStickerTransform();
    }

    /** Texture coordinate → sticker coordinate: undo the placement, then turn and mirror. */
    private void updateStickerTransform() {
        // The transform stays the identity when no placement was set, or when the placement can't
        // be inverted, because Matrix.invert then leaves its target untouched.
        Matrix transform = new Matrix();
        if (stickerMat != null) {
            Matrix placement = new Matrix();
            placement.setValues(stickerMat);
            placement.invert(transform);
        }
        // postConcat applies the turn after the inverse placement. A texture coordinate first goes
        // into the sticker's unit square, and that square is then turned and mirrored.
        transform.postConcat(toMatrix(TextureRotationUtil.getRotation(
                stickerRotation, stickerFlipHorizontal, stickerFlipVertical)));
        stickerTransform = toGlMatrix(transform);
    }

    @Override
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
    }

    @Override
    public void setInvert(boolean isInvert) {
        invert = isInvert;
    }

    @Override
    public void setVignetteCenter(PointF vignetteCenter) {
        // The point is copied, so later changes to the caller's PointF don't reach the draw.
        this.vignetteCenter = new PointF(vignetteCenter.x, vignetteCenter.y);
    }

    @Override
    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    @Override
    public void setVignetteEnd(float vignetteEnd) {
        this.vignetteEnd = vignetteEnd;
    }

    /** 1 darkens the edges; 0 does not. */
    @Override
    public void setVignette(int n) {
        vignette = n;
    }

    /** 1 lays the sticker image over the picture; 0 does not. */
    @Override
    public void setIsStickerImage(int n) {
        isStickerImage = n;
    }

    /**
     * The getters return what was last set; the bitmaps are the ones passed in, not copies.
     */
    public int getFilterType() {
        return filterType;
    }

    public Bitmap getCurveImage1() {
        return curveImage1.get();
    }

    public Bitmap getCurveImage2() {
        return curveImage2.get();
    }

    public String getAcvFiltePath() {
        return acvFilePath;
    }

    public Bitmap getLookUpImage() {
        return lookUpImage.get();
    }

    /**
     * The affine map that takes each corner of the unit square to the texture coordinates given for
     * it (bottom left, bottom right, top left, top right, as {@link TextureRotationUtil} lists them).
     */
    private static Matrix toMatrix(float[] corners) {
        // Column one is the image of (1, 0) minus that of the origin, column two the same for (0,
        // 1), and column three the image of (0, 0). The top-right corner (corners[6], corners[7])
        // is not read, so the four corners are taken to form a parallelogram. For example, {1,0,
        // 0,0, 1,1, 0,1} gives rows (−1, 0, 1) and (0, 1, 0), so (u, v) maps to (1 − u, v), a
        // horizontal mirror.
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{
                corners[2] - corners[0], corners[4] - corners[0], corners[0],
                corners[3] - corners[1], corners[5] - corners[1], corners[1],
                0f, 0f, 1f,
        });
        return matrix;
    }

    /** The matrix's nine values column by column, as GL's uniform mat3 takes them. */
    private static float[] toGlMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Android's Matrix lists its values row by row, so this is the transpose. For example, the
        // translation values v[2] and v[5] land at 6 and 7, GL's third column. glUniformMatrix3fv
        // is then called with transpose false, as OpenGL ES 2.0 requires.
        return new float[]{v[0], v[3], v[6], v[1], v[4], v[7], v[2], v[5], v[8]};
    }

    /**
     * Reads a Photoshop .acv file (big-endian 16-bit values: version, curve count, then per curve a
     * point count and (output, input) pairs in 0..255; curves: composite, red, green, blue) into a
     * 256×1 curve image: each channel through its own curve, then through the composite one.
     */
    private static Bitmap readAcvCurve(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // The version is read and not checked.
        data.readShort();
        // Curves past the fourth are read and dropped, and a file with fewer than four gets
        // identity curves for the rest.
        int curveCount = data.readShort();
        int[][] tables = new int[4][];
        for (int c = 0; c < curveCount; c++) {
            int pointCount = data.readShort();
            int[] xs = new int[pointCount];
            int[] ys = new int[pointCount];
            for (int p = 0; p < pointCount; p++) {
                // Each point is stored output first, then input.
                ys[p] = data.readShort();
                xs[p] = data.readShort();
            }
            if (c < tables.length) {
                tables[c] = curveTable(xs, ys);
            }
        }
        for (int c = 0; c < tables.length; c++) {
            if (tables[c] == null) {
                // The two points (0, 0) and (255, 255) give the identity table.
                tables[c] = curveTable(new int[]{0, 255}, new int[]{0, 255});
            }
        }
        int[] colors = new int[256];
        for (int i = 0; i < 256; i++) {
            // Each channel goes through its own curve first and the composite second. If red maps
            // 100 to 120 and the composite maps 120 to 130, the red of entry 100 is 130.
            colors[i] = Color.rgb(tables[0][tables[1][i]], tables[0][tables[2][i]],
                    tables[0][tables[3][i]]);
        }
        // Pixel i holds the new values for old value i, the strip the shader's curve function
        // samples.
        return Bitmap.createBitmap(colors, 256, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * The natural cubic spline through the points (x ascending), sampled at 0..255 and clamped;
     * flat beyond the first and last point.
     */
    private static int[] curveTable(int[] xs, int[] ys) {
        int n = xs.length;
        int[] table = new int[256];
        // With fewer than two points, none gives the identity and one gives the constant ys[0].
        if (n < 2) {
            for (int x = 0; x < 256; x++) {
                table[x] = n == 0 ? x : ys[0];
            }
            return table;
        }
        // second holds the spline's second derivatives, and both ends stay 0 (natural ends). The
        // forward sweep eliminates the tridiagonal system for the inner points, keeping the
        // right-hand side in u and the elimination factor in second.
        double[] second = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (double) (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            double p = sig * second[i - 1] + 2.0;
            second[i] = (sig - 1.0) / p;
            u[i] = (double) (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i])
                    - (double) (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        second[n - 1] = 0;
        // Back substitution. At k = 0 it gives 0 × second[1] + 0 = 0, which keeps the start
        // natural.
        for (int k = n - 2; k >= 0; k--) {
            second[k] = second[k] * second[k + 1] + u[k];
        }
        // k only grows because x does, so the segment search is linear over the whole table.
        int k = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (x > xs[k + 1]) {
                    k++;
                }
                // Within [xs[k], xs[k+1]], a and b are the linear weights, and the
                // second-derivative term bends the line. For the points (0, 0) and (255, 255) both
                // second derivatives are 0, so x = 100 gives a = 155/255, b = 100/255 and y = 100.
                double h = xs[k + 1] - xs[k];
                double a = (xs[k + 1] - x) / h;
                double b = (x - xs[k]) / h;
                y = a * ys[k] + b * ys[k + 1]
                        + ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1]) * h * h / 6.0;
            }
            // The spline can overshoot between points, so the value is rounded and clamped to
            // 0..255.
            table[x] = Math.max(0, Math.min(255, (int) Math.round(y)));
        }
        return table;
    }

    /** An image and its texture, uploaded on the GL thread when the image has changed. */
    private static class ImageTexture {
        private Bitmap bitmap;
        private int textureId = OpenGlUtils.NO_TEXTURE;
        /**
         * Set while the bitmap, or its absence, still has to reach the GL texture.
         */
        private boolean changed;

        /**
         * Any thread may call this; the upload waits for bind on the GL thread.
         */
        synchronized void set(Bitmap bitmap) {
            this.bitmap = bitmap;
            changed = true;
        }

        synchronized Bitmap get() {
            return bitmap;
        }

        /** Binds the texture (uploading the image first if it changed) to texture unit {@code unit}. */
        synchronized void bind(int unit) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            if (changed) {
                if (bitmap == null) {
                    // With no image the texture is freed and the unit gets texture 0. delete sets
                    // changed again, so each later bind repeats this until an image is set, which
                    // then only sets the flag.
                    delete();
                } else if (!bitmap.isRecycled()) {
                    // The id the helper returns is kept for the next upload and for delete.
                    textureId = OpenGlUtils.loadTexture(bitmap, textureId);
                    changed = false;
                }
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                    textureId == OpenGlUtils.NO_TEXTURE ? 0 : textureId);
        }

        /** Frees the texture; the image is uploaded again at the next bind. */
        synchronized void delete() {
            // Like bind, this must run on the GL thread with the context current.
            if (textureId != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = OpenGlUtils.NO_TEXTURE;
            }
            changed = true;
        }
    }
}
