package app.activityresult;

import af.e_2;

import android.content.Context;
import android.content.Intent;

import he.q_2;

import ie.f0_2;
import ie.h_2;
import ie.n;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ve.g_2;
import ve.l_2;

/**
 * Asks for several permissions at once and reports a flag per permission name.
 */
public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public /* synthetic */ Companion(g_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            l_2.e(input, "input");
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            l_2.d(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override // ActivityResultContract
    public Intent createIntent(Context context, Object input) {
        // Casts the input, so anything but a String[] throws ClassCastException.
        return createIntent(context, (String[]) input);
    }

    @Override // ActivityResultContract
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return getSynchronousResult(context, (String[]) input);
    }

    public Intent createIntent(Context context, String[] input) {
        l_2.e(context, "context");
        l_2.e(input, "input");
        return Companion.createIntent(input);
    }

    public SynchronousResult getSynchronousResult(Context context, String[] input) {
        l_2.e(context, "context");
        l_2.e(input, "input");
        // With nothing requested, a result is returned at once without any check.
        if (input.length == 0) {
            return new SynchronousResult(f0_2.i());
        }
        int length = input.length;
        int i = 0;
        // Returns null as soon as any check is nonzero. A result is built only when every check
        // returns 0.
        while (i < length) {
            String str = input[i];
            i++;
            if (androidx.core.content.a_2.a(context, str) != 0) {
                return null;
            }
        }
        int length2 = input.length;
        int iB = e_2.b(f0_2.e(length2), 16);
        // LinkedHashMap keeps request order, and every name maps to TRUE.
        LinkedHashMap linkedHashMap = new LinkedHashMap(iB);
        for (String str2 : input) {
            he.l_2 pair = q_2.a(str2, Boolean.TRUE);
            linkedHashMap.put(pair.c(), pair.d());
        }
        return new SynchronousResult(linkedHashMap);
    }

    @Override // ActivityResultContract
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code, a null intent or a missing extra gives the
        // same f0_2.i() result.
        if (resultCode != -1) {
            return f0_2.i();
        }
        if (intent == null) {
            return f0_2.i();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return f0_2.i();
        }
        ArrayList arrayList = new ArrayList(intArrayExtra.length);
        for (int i : intArrayExtra) {
            // 0 is PackageManager.PERMISSION_GRANTED, so grant results [0, -1] give [true, false].
            arrayList.add(Boolean.valueOf(i == 0));
        }
        return f0_2.t(n.j0(h_2.u(stringArrayExtra), arrayList));
    }
}
