// Stand-in for Firebase ML Vision's FirebaseVisionCloudDetectorOptions: the builder takes the model
// type and result limit the app sets. Neither changes local recognition (document text has no
// result limit and there is one tesseract model), so they are not kept.
package com.google.firebase.ml.vision.cloud;

public class FirebaseVisionCloudDetectorOptions {
    public static final int LATEST_MODEL = 2;

    private FirebaseVisionCloudDetectorOptions() {
    }

    public static class Builder {
        public Builder setModelType(int modelType) {
            return this;
        }

        public Builder setMaxResults(int maxResults) {
            return this;
        }

        public FirebaseVisionCloudDetectorOptions build() {
            return new FirebaseVisionCloudDetectorOptions();
        }
    }
}
