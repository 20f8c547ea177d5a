/*
 * Turns a JSON object's "name" string into function-call records. The string is split on ';', each
 * piece whose ActionType is not None becomes a FunctionCall, and parseArgs pulls out its quoted
 * arguments. applyTrackingId then acts on a call whose arguments are "tid" plus a key and a value,
 * storing the pair in TrackingParams built from the app's tracking id.
 */
package app.tracking;

import android.text.TextUtils;

import app.analytics.TrackingParams;
import app.env.AppEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FunctionCall {
    public String name;
    public ActionType type;
    public String[] args;

    public FunctionCall(String name, ActionType type)
    {
        this.name = name;
        this.type = type;
    }

    public static List<FunctionCall> parseAll(JSONObject jsonObject) {
        List<FunctionCall> calls = new ArrayList<>();
        if (jsonObject == null)
        {
            return calls;
        }

        String name = jsonObject.optString("name", "");
        // Pieces are not trimmed, so "a(); b()" passes " b()" with its leading space to
        // ActionType.fromName.
        String[] names = splitNames(name);
        if (names == null)
        {
            return calls;
        }
        for (int i = 0; i < names.length; ++i)
        {
            ActionType type = ActionType.fromName(names[i]);
            if (type != ActionType.None)
            {
                FunctionCall call = new FunctionCall(names[i], type);
                call.args = parseArgs(names[i]);
                calls.add(call);
            }
        }

        return calls;
    }

    //跟踪编码作为一个事件使用，
    public static void applyTrackingId(FunctionCall call)
    {
        //{"name": "send_event('tid', 'rt2', 'project_random')"}
        String[] args = call.getArgs();
        // A null args array is skipped; parseArgs returns null for names without parentheses.
        if (args == null || args.length != 3)
        {
            return;
        }
        if (TextUtils.equals("tid", args[0]))
        {
            TrackingParams trackingParams = TrackingParams.create(AppEnvironment.getInstance().getTrackingId());
            // An empty key or value leaves the params unchanged, though TrackingParams.create has
            // already been called.
            if (!TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2]))
            {
                trackingParams.put(args[1], args[2]);
            }
        }
    }

    /**
     * 当同一个NAME中,存在多个以”;”分割的函数时，将函数分割成字符串数组
     */
    public static String[] splitNames(String names)
    {
        if (!TextUtils.isEmpty(names))
        {
            // 按”;”分割成字符串数组
            return names.split(";");
        }
        return null;
    }

    public static String[] parseArgs(String function)
    {
        List<String> args = new ArrayList<>();

        int startIndex = function.indexOf('(');
        int endIndex = function.lastIndexOf(')');

        if (startIndex == -1 || endIndex == -1 || endIndex <= startIndex)
        {
            return null;
        }

        String argsString = function.substring(startIndex + 1, endIndex);
        // Splits only on quote-comma-quote: "'tid', 'rt2', 'x'" gives "'tid", "rt2", "x'" before
        // quotes are stripped below, unquoted "a, b" stays one argument, and "f()" gives one empty
        // string.
        String[] single = argsString.split("' *, *'", -1);
        for (String val : single)
        {
            val = val.trim().replaceAll("'", "").replaceAll("\"", "");
            args.add(val);
        }

        String[] result = new String[0];
        result = args.toArray(result);

        return result;
    }

    public ActionType getType() {
        return type;
    }

    public String[] getArgs()
    {
        return args;
    }
}
