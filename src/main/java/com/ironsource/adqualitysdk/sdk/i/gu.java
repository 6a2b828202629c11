/*
 * Returns two decoded strings, the SmaatoSdk class and a new bx built from one of those strings,
 * as overrides of gi. Each string comes from the private ﾇ helper, which rebuilds characters from
 * the static table ﾒ using a length, a start offset and a char key. Each public method also
 * advances the two static counters ﻐ and ﾇ by a fixed step, modulo 128, so their values depend on
 * how many calls came before.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.smaato.sdk.core.SmaatoSdk;

public final class gu extends gi {
    /**
     * Both counters are shared by every instance and thread, with no lock.
     */
    private static int ﻐ;
    private static int ﾇ = 1;
    private static char[] ﾒ = {};
    private static long ｋ = -2780963532871125476L;

    @Override
    public final String ﻐ() {
        int next = ﻐ + 115;
        ﾇ = next % 128;
        // The arguments are 29 + getSize(0) = 29 for the length, the trimmed length of the empty
        // string for the offset, and Color.blue(0) for the key, all fixed at call time.
        String decoded = ﾇ(View.MeasureSpec.getSize(0) + 29, TextUtils.getTrimmedLength(""), (char) Color.blue(0)).intern();
        int after = ﾇ + 121;
        ﻐ = after % 128;
        if (after % 2 != 0) {
            ((gu) null).super$hashCode();
            throw null;
        }
        return decoded;
    }

    @Override
    public final Class ｋ() {
        int next = ﾇ + 125;
        int current = ﻐ = next % 128;
        int after = current + 43;
        ﾇ = after % 128;
        if (after % 2 == 0) {
            ((gu) null).super$hashCode();
            throw null;
        }
        return SmaatoSdk.class;
    }

    @Override
    public final bg ﾇ() {
        // The bx receives the string decoded by ﻛ(), so its content follows from the arguments
        // worked out there.
        bx bxVar = new bx(ﻛ());
        int next = ﾇ + 63;
        ﻐ = next % 128;
        return bxVar;
    }

    @Override
    public final String ﻛ() {
        int next = ﾇ + 33;
        ﻐ = next % 128;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        long uptimeMillis = SystemClock.uptimeMillis();
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        // The arguments are the signs of values read at run time. With positive scroll friction
        // and a positive uptime, length = 1 + 5 = 6, offset = 1 + 28 = 29 and key = 62874 - 1 =
        // 62873.
        String decoded = ﾇ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 5,
                (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 28,
                (char) (62874 - (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1))).intern();
        int after = ﾇ + 25;
        ﻐ = after % 128;
        if (after % 2 != 0) {
            int y = 94 / 0;
        }
        return decoded;
    }

    // XOR-decodes a slice of the character table
    private static String ﾇ(int length, int offset, char c) {
        synchronized (a_2.ﻛ) {
            char[] buf = new char[length];
            a_2.ｋ = 0;
            while (a_2.ｋ < length) {
                buf[a_2.ｋ] = (char) (ﾒ[a_2.ｋ + offset] ^ a_2.ｋ * ｋ ^ c);
                a_2.ｋ++;
            }
            return new String(buf);
        }
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
