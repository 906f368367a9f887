package Z;

import A.s_2;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

import app.alert.f_2;
import app.alert.g;
import app.alert.h_2;

import k.o_2;

public final class d_2 {
    public final int a;
    public final Object b;

    public d_2(int theme, s_2 builder) {
        this.a = theme;
        this.b = new s_2[]{builder};
        emptyString();
    }

    public d_2(int theme, Object[] data) {
        this.a = theme;
        this.b = data;
        emptyString();
    }

    public d_2(s_2 first, s_2 second) {
        this.a = 62;
        this.b = new s_2[]{first, second};
        emptyString();
    }

    public d_2(Context context) {
        int theme = h_2.h(context, 0);
        this.b = new f.e_2(new ContextThemeWrapper(context, h_2.h(context, theme)));
        this.a = theme;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String encodedFormat) {
        return;
    }

    public h_2 a() {
        f.e_2 p = (f.e_2) this.b;
        h_2 dialog = new h_2(p.a, this.a);
        g controller = dialog.e;
        if (p.e != null) {
            controller.u = p.e;
        } else {
            if (p.d != null) {
                controller.d = p.d;
                TextView messageView = controller.s;
                if (messageView != null) {
                    messageView.setText(p.d);
                }
            }
            if (p.c != null) {
                controller.q = p.c;
                ImageView icon = controller.r;
                if (icon != null) {
                    icon.setVisibility(0);
                    controller.r.setImageDrawable(p.c);
                }
            }
        }
        if (p.f != null) {
            controller.e_4 = p.f;
            TextView textView = controller.t;
            if (textView != null) {
                controller.t.setText(p.f);
            }
        }
        if (p.g != null) {
            controller.c(-1, p.g, p.h);
        }
        if (p.i != null) {
            controller.c(-2, p.i, p.j);
        }
        if (p.m != null || p.n != null) {
            AlertController$RecycleListView view = (AlertController$RecycleListView) p.b.inflate(controller.y, null);
            int i = p.p ? controller.z : controller.A;
            ContextThemeWrapper contextThemeWrapper = p.a;
            Object listAdapter = p.n;
            if (listAdapter == null) {
                listAdapter = new f_2(contextThemeWrapper, i, android.R.id.text1, p.m);
            }
            controller.v = (ListAdapter) listAdapter;
            controller.w = p.q;
            if (p.o != null) {
                view.setOnItemClickListener(new f.d_2(p, controller));
            }
            if (p.p) {
                view.setChoiceMode(1);
            }
            controller.f = view;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(p.k);
        dialog.setOnDismissListener(null);
        o_2 onKeyListener = p.l;
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
        emptyString();
        return dialog;
    }
}
