/*
 * Holds one pending action code and its argument list in a lazily created singleton, so a tool
 * request can be parked while the user is sent elsewhere. ToolMenuManager.handleEditedBitmap fills
 * it with the code and the arguments before it opens the login screen. By convention the first
 * argument is the tool-type string, which getPendingToolType reads back. The class also keeps one
 * reusable login dialog.
 */
package app.editor;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.ui.dialog.LoginDialog;

import java.util.ArrayList;
import java.util.List;

public class PendingToolStore {
    private static PendingToolStore instance;
    public static int DEFAULT_ACTION = 0;
    public static int ACTION_NONE = 0;
    public static int PENDING_ACTION_OTHER = 1;
    public static int ACTION_PSPHOTO = 2;
    public static int ACTION_AIMATTING = 3;
    public static int ACTION_ELIMINATE = 4;
    public static int ACTION_WATERMARK = 5;
    public static int ACTION_MARK = 6;
    public static int ACTION_FRAME = 7;
    public static int ACTION_TEXT = 8;
    public static int ACTION_AIMATTING_ALT = 9;
    /**
     * This is the code ToolMenuManager stores for a background-replacement request made while
     * signed out.
     */
    public static int ACTION_AI_BACKGROUND = 10;
    public static int ACTION_DAILY_SIGNIN = 12;
    public static int ACTION_MOMENT_MATERIAL = 11;
    public static int ACTION_CROP = 13;
    public static int ACTION_SAVE = 14;
    public static int ACTION_AI_CREATION_RECORD = 15;
    public static int PENDING_ACTION_INIT_RESOURCE_PROJECT = 2;

    // 待执行的操作
    private int pendingAction;
    // 待执行的参数
    private List<Object> pendingArgs;
    /**
     * Created on the first showLoginDialog call and reused on later calls.
     */
    private LoginDialog loginDialog = null;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static PendingToolStore getInstance(){
        if (instance == null) {
            synchronized (PendingToolStore.class) {
                if (instance == null) {
                    instance = new PendingToolStore();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first argument when it is a String, and an empty string otherwise. For example,
     * args [TOOL_TYPE_HD, bitmap] give TOOL_TYPE_HD, while null args, an empty list or a
     * non-String first item give "".
     */
    public String getPendingToolType() {
        String toolType = "";
        if (pendingArgs != null && !pendingArgs.isEmpty()) {
            Object object = pendingArgs.get(0);
            if (object != null && object instanceof String) {
                toolType = (String) object;
            }
        }
        return toolType;
    }

    /**
     * Replaces the whole argument list with a new one-element list, which drops any earlier
     * arguments such as a bitmap. pendingAction is left unchanged.
     */
    public void setPendingToolType(String toolType) {
        List<Object> arguments = new ArrayList<>();
        arguments.add(toolType);
        setPendingArgs(arguments);
    }

    /**
     * A null activity is ignored. The activity is set again on every call, so the reused dialog
     * shows on the current screen.
     */
    public void showLoginDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        if (loginDialog == null) {
            loginDialog = new LoginDialog();
        }
        loginDialog.setActivity(activity);
        loginDialog.showDialog("");
        loginDialog.setMessage("");
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public List<Object> getPendingArgs() {
        return pendingArgs;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Stores the caller's list itself.
     */
    public void setPendingArgs(List<Object> pendingArgs) {
        this.pendingArgs = pendingArgs;
    }

    /**
     * Aliases of the pending-action accessors.
     */
    public int getAction() { return getPendingAction(); }
    public void setAction(int action) { setPendingAction(action); }
}
