/*
 * Checks that ScratchView adds up the lengths of the strokes drawn on it and that clear resets the
 * total. Native graphics mode makes path measurement run real code.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchViewTest {

    private boolean touch(ScratchView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void strokesAddToThePathLengthAndClearStartsAgain() {
        ScratchView view = new ScratchView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 200);

        // A 100-pixel horizontal stroke plus a 200-pixel vertical one gives 300. The second stroke
        // runs past the 200-pixel-high view and still counts in full. The jump between strokes is
        // not counted, because ACTION_DOWN starts a new stroke.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 110, 10);
        touch(view, MotionEvent.ACTION_DOWN, 10, 50);
        touch(view, MotionEvent.ACTION_MOVE, 10, 250);
        assertFalse(touch(view, MotionEvent.ACTION_UP, 10, 250));
        assertEquals(300f, view.getPathLength(), 0.5f);
        // The trainer polls the length; a second call with no new touch counts every stroke again
        assertEquals(300f, view.getPathLength(), 0.5f);

        view.clear();
        assertEquals(0f, view.getPathLength(), 0f);
    }
}
