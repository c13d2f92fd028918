// Stand-in for Firebase ML Vision's FirebaseVision (firebase-ml-vision is not served, and its cloud
// service cannot be reached): hands out the detectors MenuActivity asks for.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.cloud.FirebaseVisionCloudDetectorOptions;
import com.google.firebase.ml.vision.cloud.text.FirebaseVisionCloudDocumentTextDetector;
import com.google.firebase.ml.vision.text.FirebaseVisionTextDetector;

public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private FirebaseVision() {
    }

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionTextDetector getVisionTextDetector() {
        return new FirebaseVisionTextDetector();
    }

    public FirebaseVisionCloudDocumentTextDetector getVisionCloudDocumentTextDetector(
            FirebaseVisionCloudDetectorOptions options) {
        return new FirebaseVisionCloudDocumentTextDetector();
    }
}
