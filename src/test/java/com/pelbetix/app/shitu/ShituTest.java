/*
 * Runs the object-cropping predictor and detector under Robolectric against PNGs drawn on the fly,
 * each a white canvas with one red rectangle, using a three-byte model file. The predictor's
 * callback appends to the shared outcome list, and awaitOutcome polls that list while draining the
 * main looper, so each predictor test calls processImage, then awaitOutcome, then reads outcome by
 * position. The detector test skips the predictor and passes hand-built boxes straight to
 * ImageDetector.detectAndCrop, then records what the detector reports.
 */
package com.pelbetix.app.shitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShituTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * On success the list gets two entries in order: the "WIDTHxHEIGHT" string, then the result
     * list. On error it gets one "error ..." string. Assertions read it by index, so it must be
     * cleared between runs.
     */
    private final List<Object> outcome = new ArrayList<>();
    private final ShituCallback callback = new ShituCallback() {
        @Override
        public void onResult(int originWidth, int originHeight, List<ShituResult> results) {
            outcome.add(originWidth + "x" + originHeight);
            outcome.add(results);
        }

        @Override
        public void onError(String message) {
            outcome.add("error " + message);
        }
    };

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds in all. Each pass idles the
     * main looper so that any callback posted to the main thread gets to run. Fails with "timed
     * out" if nothing arrived.
     */
    private void awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", !outcome.isEmpty());
    }

    /**
     * The rectangle is painted onto a white ARGB_8888 bitmap, which is written as a lossless PNG
     * to a new temporary file. For example, image(400, 300, 100, 75, 300, 225) draws a 200x150 box
     * in the centre.
     */
    private String image(int width, int height, int left, int top, int right, int bottom) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawRect(left, top, right, bottom, paint);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The file exists and holds three bytes; the success test runs the predictor with this file,
     * and the error test uses a path that does not exist.
     */
    private String model() throws Exception {
        File model = folder.newFile("model.nb");
        Files.write(model.toPath(), new byte[]{1, 2, 3});
        return model.getPath();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void findsTheObjectAndWritesItsCrop() throws Exception {
        ShituPredictor predictor = new ShituPredictor(model(), callback);
        // The red box spans 100 to 300 across and 75 to 225 down, so 200x150; the check below
        // allows 25 px of slack in width and 20 px in height.
        predictor.processImage(image(400, 300, 100, 75, 300, 225));
        awaitOutcome();
        assertEquals("400x300", outcome.get(0));
        List<ShituResult> results = (List<ShituResult>) outcome.get(1);
        assertEquals(1, results.size());
        ShituResult found = results.get(0);
        assertTrue(Math.abs(found.getWidth() - 200) <= 25 && Math.abs(found.getHeight() - 150) <= 20);
        // The crop written at found.path must decode and have the width the result reports.
        Bitmap crop = BitmapFactory.decodeFile(found.path);
        assertNotNull(crop);
        assertEquals(found.getWidth(), crop.getWidth());
        predictor.release();
    }

    @Test
    public void aMissingModelOrImageIsAnError() throws Exception {
        // A model path that does not exist, paired with a valid image, must give the model-load
        // error.
        new ShituPredictor(new File(folder.getRoot(), "none.nb").getPath(), callback).processImage(image(40, 30, 0, 0, 10, 10));
        awaitOutcome();
        assertEquals("error 模型加载失败", outcome.get(0));
        // Clearing lets index 0 refer to the second predictor's outcome.
        outcome.clear();
        // A valid model with an image path that does not exist must give the image-parse error
        // instead.
        new ShituPredictor(model(), callback).processImage(new File(folder.getRoot(), "none.png").getPath());
        awaitOutcome();
        assertEquals("error 图片解析失败", outcome.get(0));
    }

    /**
     * Sets only the rect, ordered left, top, right, bottom, and the confidence; every other field
     * keeps its default.
     */
    private static ShituResult result(int left, int top, int right, int bottom, float confidence) {
        ShituResult result = new ShituResult();
        result.rect = new int[]{left, top, right, bottom};
        result.confidence = confidence;
        return result;
    }

    @Test
    public void detectorKeepsLargeConfidentBoxesAndFallsBackToArea() {
        // A 1000x1000 bitmap makes area shares easy to read: 600x100 is 6%, 50x50 is 0.25% and
        // 500x600 is 30% of the image.
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        List<List<ShituResult>> kept = new ArrayList<>();
        ImageDetector.DetectCallback collect = new ImageDetector.DetectCallback() {
            @Override
            public void onResults(List<ShituResult> resultList) {
                kept.add(resultList);
            }

            @Override
            public void onBitmap(Bitmap crop) {
                kept.add(null);
            }
        };
        List<ShituResult> given = new ArrayList<>();
        given.add(result(0, 0, 600, 100, 0.99f));   // 6:1, too long
        given.add(result(0, 0, 50, 50, 0.5f));      // a quarter of a percent, not sure enough
        given.add(result(100, 100, 600, 700, 0.9f));
        // Only the 500x600 box at 0.9 should survive; it is expected to carry the filter "first"
        // and a written path.
        ImageDetector.detectAndCrop(bitmap, given, false, collect);
        assertEquals(1, kept.get(0).size());
        assertEquals("first", kept.get(0).get(0).filter);
        assertNotNull(kept.get(0).get(0).path);

        // Nothing confident enough: the area rule still keeps the large box.
        List<ShituResult> weak = new ArrayList<>();
        // 250x250 is 62,500 px, or 6.25% of the image, at confidence 0.1.
        weak.add(result(0, 0, 250, 250, 0.1f));
        ImageDetector.detectAndCrop(bitmap, weak, false, collect);
        assertEquals(1, kept.get(1).size());

        // One weak box only: it comes back as an in-memory crop.
        List<ShituResult> single = new ArrayList<>();
        // A single 700x700 box (49%) at 0.5 should go to onBitmap, which records null, so index 2
        // holds null.
        single.add(result(0, 0, 700, 700, 0.5f));
        ImageDetector.detectAndCrop(bitmap, single, false, collect);
        assertEquals(null, kept.get(2));
    }
}
