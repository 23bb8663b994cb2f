// Stand-in for the on-device image-recognition engine behind ShituPredictor (outside code that no
// served package can run here). It loads the model file (which must exist and not be empty) and
// finds objects from the image's own pixels: cells that differ clearly from the border colour are
// grouped into connected regions, each region becomes a box whose confidence is its contrast and
// whose vector is its colour histogram.
package detector;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ObjectDetector {
    private static final int GRID = 32;

    public static class Detection {
        /** left, top, right, bottom in image pixels. */
        public int[] rect;
        public float[] vec;
        public float confidence;
    }

    private ObjectDetector() {
    }

    /**
     * Only the file's existence and non-zero length are checked. Its contents are never read, so
     * any non-empty file passes and every instance behaves the same.
     */
    public static ObjectDetector load(String modelPath) throws IOException {
        File model = modelPath == null ? null : new File(modelPath);
        if (model == null || !model.isFile() || model.length() == 0) {
            throw new IOException("model not found: " + modelPath);
        }
        return new ObjectDetector();
    }

    /**
     * No model data takes part here. The same bitmap always gives the same boxes, whichever model
     * file was loaded.
     */
    public List<Detection> detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cols = Math.min(GRID, width);
        int rows = Math.min(GRID, height);
        int[][] colors = new int[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                colors[r][c] = bitmap.getPixel(c * width / cols + width / cols / 2, r * height / rows + height / rows / 2);
            }
        }
        // The background is the mean colour of the border cells.
        long red = 0, green = 0, blue = 0, count = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (r == 0 || c == 0 || r == rows - 1 || c == cols - 1) {
                    red += Color.red(colors[r][c]);
                    green += Color.green(colors[r][c]);
                    blue += Color.blue(colors[r][c]);
                    count++;
                }
            }
        }
        float[][] contrast = new float[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int color = colors[r][c];
                float dr = Color.red(color) - red / (float) count;
                float dg = Color.green(color) - green / (float) count;
                float db = Color.blue(color) - blue / (float) count;
                contrast[r][c] = (float) Math.sqrt(dr * dr + dg * dg + db * db) / 441.7f;
            }
        }
        List<Detection> detections = new ArrayList<>();
        boolean[][] seen = new boolean[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (seen[r][c] || contrast[r][c] < 0.15f) {
                    continue;
                }
                int top = r, bottom = r, left = c, right = c;
                float sum = 0;
                int cells = 0;
                float[] histogram = new float[8];
                List<int[]> stack = new ArrayList<>();
                stack.add(new int[]{r, c});
                seen[r][c] = true;
                while (!stack.isEmpty()) {
                    int[] cell = stack.remove(stack.size() - 1);
                    int cr = cell[0], cc = cell[1];
                    top = Math.min(top, cr);
                    bottom = Math.max(bottom, cr);
                    left = Math.min(left, cc);
                    right = Math.max(right, cc);
                    sum += contrast[cr][cc];
                    cells++;
                    int color = colors[cr][cc];
                    histogram[(Color.red(color) >> 7) << 2 | (Color.green(color) >> 7) << 1 | Color.blue(color) >> 7]++;
                    int[][] next = {{cr - 1, cc}, {cr + 1, cc}, {cr, cc - 1}, {cr, cc + 1}};
                    for (int[] n : next) {
                        if (n[0] >= 0 && n[0] < rows && n[1] >= 0 && n[1] < cols && !seen[n[0]][n[1]] && contrast[n[0]][n[1]] >= 0.15f) {
                            seen[n[0]][n[1]] = true;
                            stack.add(n);
                        }
                    }
                }
                Detection detection = new Detection();
                detection.rect = new int[]{left * width / cols, top * height / rows,
                        (right + 1) * width / cols, (bottom + 1) * height / rows};
                detection.confidence = Math.min(1f, sum / cells * 1.5f);
                for (int i = 0; i < histogram.length; i++) {
                    histogram[i] /= cells;
                }
                detection.vec = histogram;
                detections.add(detection);
            }
        }
        detections.sort((a, b) -> Float.compare(b.confidence, a.confidence));
        return detections;
    }
}
