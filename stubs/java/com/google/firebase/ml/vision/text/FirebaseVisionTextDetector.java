// Stand-in for Firebase ML Vision's on-device FirebaseVisionTextDetector: the app only asks for
// one and never uses it, so it has no members.
package com.google.firebase.ml.vision.text;

public class FirebaseVisionTextDetector {
}
