package com.evvivo.architect.abstraction.video;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the AR SDK's video abstraction, as the bundled AndroidVideoObject implements it.
 */
public interface VideoObject {

    enum Status { INIT, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, ERROR }

    boolean A();
    void a();
    void a(int loopsRemaining);
    void a(Activity activity, MediaPlayer player) throws IOException;
    void a(boolean autoStart);
    void b();
    void b(int loopTimes);
    void c();
    void c(int textureId);
    void d();
    boolean e();
    boolean f();
    void g();
    boolean h();
    void i();
    void j();
    long k();
    int l();
    void m();
    int n();
    boolean o();
    int p();
    boolean q();
    String r();
    boolean s();
    Object t();
    void u();
    boolean v();
    boolean w();
    float x();
    boolean y();
    void z();
}
