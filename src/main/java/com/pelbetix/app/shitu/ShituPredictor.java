package com.pelbetix.app.shitu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import detector.ObjectDetector;

/**
 * Recognises the objects of an image with the model at modelPath: the image is decoded and run
 * through the detector off the main thread, each box becomes a ShituResult, and ImageDetector
 * filters them and writes their crops. The callback hears the result on the main thread.
 */
public class ShituPredictor {
    private final String modelPath;
    private final ShituCallback callback;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ObjectDetector detector;

    public ShituPredictor(String modelPath, ShituCallback callback) {
        this.modelPath = modelPath;
        this.callback = callback;
    }

    public void processImage(String imagePath) {
        worker.execute(() -> {
            if (detector == null) {
                try {
                    detector = ObjectDetector.load(modelPath);
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onError("模型加载失败"));
                    return;
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                mainHandler.post(() -> callback.onError("图片解析失败"));
                return;
            }
            List<ShituResult> all = new ArrayList<>();
            for (ObjectDetector.Detection detection : detector.detect(bitmap)) {
                ShituResult result = new ShituResult();
                result.rect = detection.rect;
                result.vec = detection.vec;
                result.confidence = detection.confidence;
                all.add(result);
            }
            detect(bitmap, all, false);
        });
    }

    /** The strict pass first; when it keeps only a weak crop, a looser pass ("redo") gives files. */
    private void detect(Bitmap bitmap, List<ShituResult> all, boolean redo) {
        ImageDetector.detectAndCrop(bitmap, all, redo, new ImageDetector.DetectCallback() {
            @Override
            public void onResults(List<ShituResult> results) {
                mainHandler.post(() -> callback.onResult(bitmap.getWidth(), bitmap.getHeight(), results));
            }

            @Override
            public void onBitmap(Bitmap crop) {
                detect(bitmap, all, true);
            }
        });
    }

    public void release() {
        worker.shutdownNow();
        detector = null;
    }
}
