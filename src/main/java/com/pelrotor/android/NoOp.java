package com.pelrotor.android;

import a.a.b.b.h;

// Zero-argument function object whose body does nothing.
final class NoOp extends h implements a.a.b.a.a_2 {

    /**
     * One shared instance is enough, since calling it changes nothing.
     */
    public static final NoOp INSTANCE = new NoOp();

    NoOp() {
        super(0);
    }

    public final void noOp() {
    }

    @Override
    public final Object a() {
        noOp();
        return a.a.h.a;
    }
}
