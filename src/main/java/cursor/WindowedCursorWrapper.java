/*
 * Wraps a cursor but sends window handling and onMove to the AbstractWindowedCursor beneath it, so
 * a cursor hidden behind CursorWrapper layers can serve as a CrossProcessCursor. Other Cursor
 * calls still go through the cursor handed to super, while getWrappedCursor reports the inner
 * windowed cursor.
 */
package cursor;

import android.database.AbstractWindowedCursor;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import annotations.PublicApi;

/** 
 * A {@link CursorWrapper} that delegates its window operations to an underlying {@link
 * AbstractWindowedCursor}.
 */
@PublicApi
public class WindowedCursorWrapper extends CursorWrapper implements CrossProcessCursor {

  private AbstractWindowedCursor wrapped;

  /**
   * Unwraps up to 10 nested {@link CursorWrapper}s to find the underlying {@link
   * AbstractWindowedCursor} to use as delegate.
   */
  @PublicApi
  public WindowedCursorWrapper(@NonNull Cursor cursor) {
    super(cursor);
    int unwrapCount = 0;
    // For wrapper(wrapper(windowed)) the loop runs twice and stops on the windowed cursor; a chain
    // needing more than ten steps ends on a wrapper and fails the type check below.
    while (unwrapCount < 10 && cursor instanceof CursorWrapper) {
      cursor = ((CursorWrapper) cursor).getWrappedCursor();
      unwrapCount++;
    }
    if (cursor instanceof AbstractWindowedCursor) {
      wrapped = (AbstractWindowedCursor) cursor;
    } else {
      throw new IllegalArgumentException(
          "Unknown type: " + cursor.getClass().getName());
    }
  }

  @PublicApi
  public void setWindow(@Nullable CursorWindow window) {
    wrapped.setWindow(window);
  }

  @PublicApi
  @Override
  public void fillWindow(int position, @NonNull CursorWindow window) {
    wrapped.fillWindow(position, window);
  }

  @Nullable
  @PublicApi
  @Override
  public CursorWindow getWindow() {
    return wrapped.getWindow();
  }

  @Override
  public final boolean onMove(int oldPosition, int newPosition) {
    return wrapped.onMove(oldPosition, newPosition);
  }

  @NonNull
  @Override
  public final Cursor getWrappedCursor() {
    // Returning the delegate rather than the constructor argument lets callers that unwrap this
    // object skip any intermediate wrappers.
    return wrapped;
  }
}
