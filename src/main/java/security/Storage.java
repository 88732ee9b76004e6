package security;

import android.content.Context;

import hr.galraria.mtoken.TokenUtils;

/**
 * Files of an installation made by the old version of the app (CFG2, INSTALLATION, UUID, CFG3).
 */
public final class Storage {
    public final Context context;

    public Storage(Context context) {
        this.context = context;
    }

    /** The old version's counter (file CFG3, the last counter used), null when none. */
    public Integer loadCounter() {
        String counter = TokenUtils.readFile(context, "CFG3");
        // Surrounding whitespace is ignored. Text that is not a whole number throws
        // NumberFormatException.
        return counter == null ? null : Integer.valueOf(counter.trim());
    }
}
