/*
 * Stand-in for the app's customised zxing scanner screen (CaptureActivity2, started for a result
 * whose extra "CaptureIsbn" holds the scanned text), which needs a camera and is not served. It
 * scans nothing and answers RESULT_CANCELED; a test gives the scan result to the caller itself.
 */
package com.google.zxing.client.android;

public class CaptureActivity2 extends CaptureActivity {
}
