// Stands in for ML Kit face detection (not served): a face found in a photo; the app keeps them only as a type.
package com.google.mlkit.vision.face;

public class Face {
}
