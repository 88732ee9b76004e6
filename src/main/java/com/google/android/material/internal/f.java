/*
 * Measures text width with one shared anti-aliased TextPaint and caches the result until the dirty
 * flag d is set again. Setting a TextAppearance applies its measure and draw state to that paint,
 * marks the width dirty and notifies the listener. Fonts that arrive later, or fail to load, reach
 * the inner font callback, which also marks the width dirty and notifies the listener. The
 * listener is held only through a WeakReference, so every notification first checks whether it
 * still exists.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class f {
  private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(final int reason) {
      f.this.d = true;
      final b_2 callback = (b_2)f.this.e.get();
      if (callback != null) {
        callback.a();
      }
    }
    
    @Override
    public void onFontRetrieved(final Typeface typeface, final boolean fontResolvedSynchronously) {
      // A font resolved synchronously needs no handling here; only a font that arrives later makes
      // the cached width stale.
      if (fontResolvedSynchronously) {
        return;
      }
      f.this.d = true;
      final b_2 callback = (b_2)f.this.e.get();
      if (callback != null) {
        callback.a();
      }
    }
  };
  private TextAppearance f_3;
  private float c;
  /**
   * Dirty flag: true means c is stale. It starts true, so the first measurement always computes.
   */
  private boolean d = true;
  
  private WeakReference<b_2> e = new WeakReference<b_2>(null);
  
  public f(@NonNull final b_2 callback) {
    a(callback);
  }
  
  private float a(@Nullable final CharSequence text) {
    if (text == null) {
      return 0.0f;
    }
    return a.measureText(text, 0, text.length());
  }
  
  /**
   * The cache is not keyed by the text, so a different string passed while d is false returns the
   * previous width.
   */
  public float a(@Nullable final String text) {
    if (!d) {
      return c;
    }
    c = a((CharSequence) text);
    d = false;
    return c;
  }
  
  public TextAppearance a() {
    return f_3;
  }
  
  public void a(@NonNull final Context context) {
    // A text appearance must have been set first, because f_3 is dereferenced here without a
    // check.
    f_3.updateDrawState(context, a, b);
  }
  
  public void a(final TextAppearance font, final Context context) {
    // Passing the same instance does nothing; passing null clears the appearance but leaves the
    // paint unchanged, and the listener is still notified.
    if (this.f_3 != font) {
      this.f_3 = font;
      if (font != null) {
        font.updateMeasureState(context, a, b);
        final b_2 callback = e.get();
        if (callback != null) {
          // The listener's drawable state is copied onto the paint before updateDrawState, so
          // state-dependent text colours resolve against the current state.
          a.drawableState = callback.getState();
        }
        font.updateDrawState(context, a, b);
        d = true;
      }
      final b_2 callback2 = e.get();
      if (callback2 != null) {
        callback2.a();
        // Re-running onStateChange lets the listener re-apply its state with the new appearance.
        callback2.onStateChange(callback2.getState());
      }
    }
  }
  
  public void a(@NonNull final b_2 callback) {
    e = new WeakReference<b_2>(callback);
  }
  
  public void a(final boolean dirty) {
    this.d = dirty;
  }
  @NonNull
  public TextPaint b() {
    return a;
  }
  public interface b_2 {
    void a();
    
    int[] getState();
    
    boolean onStateChange(final int[] state);
  }
}
