package f;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import app.browser.CancelListener;
import app.browser.StringDecoder;

public final class e_2 {
    public Drawable c;
    public CharSequence d;
    public View e;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    public CancelListener k;
    public k.o_2 l;
    public CharSequence[] m;
    public Object n;
    public DialogInterface.OnClickListener o;
    public boolean p;
    public int q = -1;
    public final ContextThemeWrapper a;
    public final LayoutInflater b;

    public e_2(ContextThemeWrapper context) {
        this.a = context;
        emptyString();
        b = (LayoutInflater) context.getSystemService(StringDecoder.decode(""));
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String encoded) {
        return;
    }
}
