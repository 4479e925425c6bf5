// The example start: it does the Lua scripts' part. Robolectric launches the game's launcher activity
// from the manifest, the login server stand-in starts, and each line of the calls file named on the
// command line is one call to LuaJavaBridge, made on a GL thread: a method and its arguments.
// Usage: LuaScripts CALLS_FILE MIN_VERSION_CODE
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zenbenor.cyzj.cyqq.R;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import loginserver.LoginServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LuaScripts {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        System.setProperty("minVersionCode", args[1]);
        Result result = new JUnitCore().run(Request.method(LuaScripts.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        HttpServer server = LoginServer.start(app.getString(R.string.yijielogin_url), Integer.getInteger("minVersionCode"));
        runMainLooper();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] call = line.split(" ", 2);
            Method method = null;
            for (Method m : LuaJavaBridge.class.getMethods()) {
                method = m.getName().equals(call[0]) ? m : method;
            }
            // Every argument but the last is one word; the last takes the rest of the line.
            Class<?>[] types = method.getParameterTypes();
            String[] words = types.length == 0 ? new String[0] : call[1].split(" ", types.length);
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                arguments[i] = types[i] == int.class ? Integer.parseInt(words[i]) : words[i];
            }
            final Method target = method;
            System.out.println("< " + onGLThread(() -> target.invoke(null, arguments)));
        }
        server.stop(0);
    }

    /** Makes a call as Lua does, on the GL thread, then runs the main looper until its work is done. */
    static Object onGLThread(Callable<?> call) throws Exception {
        Object value = GL_THREAD.submit(call).get();
        runMainLooper();
        return value;
    }

    /** Runs the main looper until the work is done: a login check shows the indicator until answered. */
    static void runMainLooper() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof ProgressDialog && dialog.isShowing())) {
                return;
            }
            Thread.sleep(100);
        }
    }
}
