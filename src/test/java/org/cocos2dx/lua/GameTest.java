package org.cocos2dx.lua;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Launches the game as Android does, with the statics a new process would have. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    AppActivity activity;

    @Before
    public void launch() {
        // Must run before the launch, because onCreate starts SDK init and the ready callback
        // reads bAutoLogin.
        PlatformSDK.bInit = false;
        PlatformSDK.bAutoLogin = false;
        ReflectionHelpers.setStaticField(PlatformSDK.class, "mDist", null);
        SFOnlineHelper.setPaid(false);
        ReflectionHelpers.setStaticField(SFOnlineHelper.class, "users", 0);
        ReflectionHelpers.setStaticField(SFOnlineHelper.class, "userId", null);
        // setup runs create, start and resume. bInit stays false until a test runs the main looper
        // and the delayed init callback fires.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // LuaJavaBridge reads its context when it loads, which a new process does after the launch.
        ReflectionHelpers.setStaticField(LuaJavaBridge.class, "mContext", AppActivity.getContext());
        // 0 means no Lua listener yet, so pushes are dropped until a test sets one.
        ReflectionHelpers.setStaticField(LuaJavaBridge.class, "platformListener", 0);
    }

    /** What the Lua listener got, as the engine stand-in logs it, or what the SDK stand-in was asked. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in the order they were logged, so tests can compare whole sequences
        // or pick entries by index.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> lua() {
        return logs("Cocos2dxLuaJavaBridge");
    }

    static List<String> sdk() {
        return logs("SFOnlineHelper");
    }
}
