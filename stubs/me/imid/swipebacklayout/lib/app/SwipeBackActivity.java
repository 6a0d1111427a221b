// A stand-in for SwipeBackLayout's SwipeBackActivity (library not served here): a plain
// AppCompatActivity without the swipe-to-close edge gesture.
package me.imid.swipebacklayout.lib.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity base that the project's activities extend; no member of the gesture is called, so
 * this adds nothing to AppCompatActivity.
 */
public class SwipeBackActivity extends AppCompatActivity {
}
