// Stand-in for the cocos2d-x engine's Lua bridge (the engine is not rebuilt): it logs the Lua
// function's handle and the string that the function would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + " <- " + value);
        // Always returns 0, not the Lua function's result.
        return 0;
    }
}
