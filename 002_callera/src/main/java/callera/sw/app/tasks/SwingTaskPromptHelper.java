/*
 * Shows yes/no/cancel prompts and file or folder choosers through Prompt, and hands the user's
 * Choice or chosen File back to the caller. Each method hides the task window of the shared
 * SwingTaskManager before the prompt and shows it again in a finally block, so the window
 * reappears whether the prompt returns or throws. promptToDownload builds an HTML message listing
 * the required downloads and then goes through this class's own showYesCancelPrompt.
 */
package callera.sw.app.tasks;

import java.io.File;
import java.util.List;

import callera.app.comp.Prompt;
import callera.app.comp.format.HTML;
import callera.core.api.Choice;
import callera.core.api.tasks.TaskPrompts;
import callera.core.io.FileFilter;
import callera.core.loc.LanguagePack;

public class SwingTaskPromptHelper implements TaskPrompts
{
    private static final LanguagePack lang = LanguagePack.get();

    private final SwingTaskManager taskManager;

    public SwingTaskPromptHelper(SwingTaskManager taskManager)
    {
        this.taskManager = taskManager;
    }

    public Choice showYesNoPrompt(String title, String msg)
    {
        taskManager.hideTaskWindow();
        try {
            // The return value is evaluated before the finally block runs, so the task window is
            // shown again only after the user has answered.
            return Prompt.showYesNoPrompt(title, msg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public Choice showYesNoPrompt(String title, String msg, String yesText, String noText)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showYesNoPrompt(title, msg, yesText, noText);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public Choice showYesCancelPrompt(String title, String msg)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showYesCancelPrompt(title, msg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public Choice showYesCancelPrompt(String title, String msg, String yesText, String cancelText)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showYesCancelPrompt(title, msg, yesText, cancelText);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public Choice showYesNoCancelPrompt(String title, String msg)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showYesNoCancelPrompt(title, msg);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public Choice showYesNoCancelPrompt(String title, String msg, String yesText, String noText, String cancelText)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showYesNoCancelPrompt(title, msg, yesText, noText, cancelText);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public Choice promptToDownload(String message, List<String> downloads)
    {
        // Builds the prompt body from HTML line breaks: the message, a blank line, one "- " line
        // per download, another blank line, then the question. For downloads ["a", "b"] the text
        // is "msg<br><br>- a<br>- b<br><br>Download them now?". An empty list leaves just the
        // message and the question separated by blank lines.
        StringBuilder downloadPrompt = new StringBuilder();
        downloadPrompt
                .append(message).append("<br>")
                .append("<br>");

        for(String download : downloads) {
            downloadPrompt.append("- ").append(download).append("<br>");
        }
        downloadPrompt
                .append("<br>")
                .append("Download them now?");

        // showYesCancelPrompt also hides and shows the window itself, so the calls nest: outer
        // hide, inner hide, prompt, inner show, then outer show.
        taskManager.hideTaskWindow();
        try {
            // The title and the closing question are fixed English text; the built string is
            // passed through HTML.wrap before it reaches the prompt.
            return showYesCancelPrompt("Downloads required", HTML.wrap(downloadPrompt.toString()));
        } finally {
            taskManager.showTaskWindow();
        }
    }

    @Override
    public File showSaveFileChooser(String selectedFile)
    {
        taskManager.hideTaskWindow();
        try {
            // Whatever Prompt returns, including the value for a dismissed chooser, is passed
            // straight back to the caller unchanged.
            return Prompt.showSaveFileChooser(selectedFile);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public File showSaveFileChooser(String title, String selectedFile)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showSaveFileChooser(title, selectedFile);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public File showOpenFileChooser(String title)
    {
        taskManager.hideTaskWindow();
        try {
            // The open-file overloads differ only in which of title, starting directory and filter
            // they forward to Prompt.
            return Prompt.showOpenFileChooser(title);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public File showOpenFileChooser(String title, FileFilter filter)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showOpenFileChooser(title, filter);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public File showOpenFileChooser(String title, String selectedDir, FileFilter filter)
    {
        taskManager.hideTaskWindow();
        try {
            return Prompt.showOpenFileChooser(title, selectedDir, filter);
        } finally {
            taskManager.showTaskWindow();
        }
    }

    public File showOpenFolderChooser(String title)
    {
        taskManager.hideTaskWindow();
        try {
            // Folder selection uses the same hide, prompt, show-in-finally wrapping as the file
            // choosers.
            return Prompt.showOpenFolderChooser(title);
        } finally {
            taskManager.showTaskWindow();
        }
    }
}
