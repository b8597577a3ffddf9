/*
 * Shows task-related info, warning, error and export-success dialogs through MessageDialog. Every
 * method hides the task window of the shared SwingTaskManager first, shows the dialog, then calls
 * showTaskWindow in a finally block. That way the task window comes back even if building or
 * showing the dialog throws.
 */
package callera.sw.app.tasks;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.MessageDialogWithTextArea;
import callera.app.log.LogActions;
import callera.core.api.tasks.TaskNotifications;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;

public class SwingTaskNotificationHelper implements TaskNotifications
{
    private static final LanguagePack lang = LanguagePack.get();

    private final SwingTaskManager taskManager;

    public SwingTaskNotificationHelper(SwingTaskManager taskManager)
    {
        this.taskManager = taskManager;
    }

    @Override
    public void showInfo(String msg, String smallMsg)
    {
        taskManager.hideTaskWindow();
        try {
            MessageDialog.showGenericDialog(msg, smallMsg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public void showInfo(String title, String msg, String smallMsg)
    {
        taskManager.hideTaskWindow();
        try {
            MessageDialog.showGenericDialog(title, msg, smallMsg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public void showWarning(String msg, String smallMsg)
    {
        taskManager.hideTaskWindow();
        try {
            MessageDialog.showWarningDialog(msg, smallMsg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public void showError(String msg, String smallMsg)
    {
        taskManager.hideTaskWindow();
        try {
            MessageDialog.showErrorDialog(msg, smallMsg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public void showError(String title, String msg, String smallMsg)
    {
        taskManager.hideTaskWindow();
        try {
            // Unlike the two-argument overload, this titled variant always passes freshly
            // generated logs to the error dialog.
            MessageDialog.showErrorDialog(title, msg, smallMsg, LogActions.generateLogs());
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public void showError(String msg, String smallMsg, boolean showLogs)
    {
        taskManager.hideTaskWindow();
        try {
            // When showLogs is false, null is passed where the logs would go, so the caller picks
            // per call whether logs are attached.
            MessageDialog.showErrorDialog(msg, smallMsg, showLogs ? LogActions.generateLogs() : null);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public void showErrorWithTextArea(String msg, String smallMsg, String text){
        taskManager.hideTaskWindow();
        try {
            // Only the constructor is called here, with an empty string as the title and the
            // caller's text as the area's content.
            new MessageDialogWithTextArea("", msg, smallMsg, text);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public void showExportSuccess(String fileLocation, FileHelper.RevealAction revealAction, String message){
        // The extra button reveals fileLocation with the given revealAction when clicked; its
        // label is fixed English text, not taken from the language pack.
        AbstractAction revealButtonAction = new AbstractAction("Open Location")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                FileHelper.revealInExplorer(fileLocation, revealAction);
            }
        };

        taskManager.hideTaskWindow();
        try {
            // The small message is the localized "globals.loc" text, then ": ", then the file
            // location, for example "<loc text>: /tmp/out.csv".
            MessageDialog.showGenericDialog("", message, lang.get("globals.loc") + ": " + fileLocation, revealButtonAction);
        } finally {
            taskManager.showTaskWindow();
        }
    }
}
