/*
 * Locates a VS Code command-line executable, lets the user set its path in a settings dialog, and
 * builds a task that opens a game's HX project folder in the editor. detectVSCode tries the
 * configured path first and then well-known install locations for the current OS, saving the first
 * candidate that passes checkVSCodePath into the config. checkVSCodePath accepts a file only if
 * running it with -h prints text starting with the product name. The openProject task runs
 * detection, falls back to the setup dialog plus one more detection, then adds packaged runtimes
 * to the game's Haxe environment before starting the editor.
 */
package callera.sw.core.platform;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;

import callera.app.comp.datatypes.filepath.FilePathEditor;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.WrapperDialog;
import callera.app.comp.propsheet.DialogPanelWrapper;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.comp.propsheet.PropertiesSheetSupport;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.util.Environment;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameLocations;

public class VSCode {
    public static void initProject(Game game) {
        return;
    }

    /**
     * Only builds the definition; detection, setup and launch all happen each time the task
     * actually runs.
     */
    public static TaskDefinition openProject(Game game) {
        return new TaskDefinition("Open Project in VSCode") {
            @Override
            public void runTask(Task task) {
                // A failed detection opens the settings dialog so the user can set the path; if
                // detection still fails afterwards, the task ends quietly without launching
                // anything.
                if (!detectVSCode()) {
                    setup();
                    if (!detectVSCode()) {
                        return;
                    }
                }

                // For example "/Applications/Visual Studio Code.app" becomes "/Applications/Visual
                // Studio Code.app/Contents/Resources/app/bin/code".
                var vsCodePath = CoreConfig.VSCODE_PATH.get();
                // on macOS, VSCODE_PATH is expected to be set to the .app, but we have to execute the 'code' binary.
                if (OS.isMacOSX() && vsCodePath.endsWith(".app")) {
                    // use the known location of the binary inside the bundle
                    vsCodePath = vsCodePath + "/Contents/Resources/app/bin/code";
                }

                var haxeEnv = game.getHaxeEnvironment();
                // The Haxe setup is prepared before the environment is read, so env starts from
                // the game's Haxe settings and the runtime paths below are prepended to it.
                haxeEnv.setupIfNeeded(task);
                var env = haxeEnv.getEnvironment();
                // Make the packaged hashlink runtime available on PATH to VS Code.
                DefaultComponents.checkComponents("runtimes/hashlink");
                // checkComponents runs first, and the prepend is skipped when no path is
                // registered for the runtime.
                if (ExternalAppPaths.hasPath("runtimes/hashlink")) {
                    Environment.prependPaths(env, ExternalAppPaths.getPath("runtimes/hashlink"));
                }
                // On Linux, put the directory containing the packaged flash player on PATH.
                DefaultComponents.checkComponents("runtimes/flashplayer");
                if (OS.isLinux() && ExternalAppPaths.hasPath("runtimes/flashplayer")) {
                    // getParent turns the player's file path into its folder, because PATH entries
                    // must be directories.
                    Environment.prependPaths(
                        env,
                        Path.of(ExternalAppPaths.getPath("runtimes/flashplayer")).getParent().toString()
                    );
                }

                // "." resolves against the working directory, so the game's HX project
                // folder opens as the workspace. runAsync lets the task finish without waiting for
                // the editor to close.
                task.io
                    .commandLine(vsCodePath, ".")
                    .environment(env)
                    .quietOutput()
                    .workingDir(Locations.getHXProjectDir(game))
                    .runAsync();
            }
        };
    }

    public static void setup() {
        // Detecting first means a path found in a standard location is already stored in the
        // config map that the sheet below reads, so it shows in the Path field.
        detectVSCode();

        DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

        // The sheet is backed by the global config map, and its single field is keyed by
        // VSCODE_PATH.id.
        PropertiesSheetSupport props = new PropertiesSheetSupport(
            new DialogPanelWrapper(panel),
            PropertiesSheetStyle.DEFAULT,
            Config.instance().getMap()
        );

        props.build()
            .header("VS Code")
            .field(CoreConfig.VSCODE_PATH.id)
            .label("Path")
            ._editor(FilePathEditor.BUILDER)
            .add()
            .finish();

        JButton install = new JButton("Open VS Code Website");
        install.addActionListener(l -> {
            App.showWebpage("https://code.visualstudio.com/");
        });

        JButton detect = new JButton("Detect existing install");
        detect.addActionListener(l -> {
            // A successful detection has just stored a path, so the field is refreshed to show the
            // new value.
            if (detectVSCode()) {
                props.refreshField(CoreConfig.VSCODE_PATH.id);
            } else {
                MessageDialog.showGenericDialog(
                    "Couldn't find VS Code",
                    "Install VS Code or set the path manually."
                );
            }
        });

        panel.addGenericRow("", install);
        panel.addGenericRow("", detect);
        panel.finishBlock();

        panel.addFinalRow(new JLabel());

        new WrapperDialog("VS Code Settings", panel);
    }

    public static boolean hasProject(Game game) {
        // A project counts as present whenever a .vscode entry exists under the game's OpenFL
        // export location; its contents are not checked.
        var dotVsCode = game.getFile(GameLocations.GAME_EXPORT_OPENFL, ".vscode");
        return dotVsCode.exists();
    }

    /**
     * A configured path that passes is returned without being rewritten; an auto-found path is
     * saved with set, so later calls succeed on the first branch. When the configured path fails
     * and nothing else is found, the stored value stays as it was and false is returned.
     */
    public static boolean detectVSCode() {
        File vsCode = null;

        if (Config.instance().containsKey(CoreConfig.VSCODE_PATH)) {
            vsCode = new File(CoreConfig.VSCODE_PATH.get());
            if (checkVSCodePath(vsCode)) {
                return true;
            }
        }

        // Windows tries both Program Files folders and then the per-user AppData install, each
        // time looking for the code.cmd launcher.
        if (OS.isWindows()) {
            vsCode = new File(Locations.PROGRAM_FILES + "/Microsoft VS Code/bin/code.cmd");
            if (checkVSCodePath(vsCode)) {
                CoreConfig.VSCODE_PATH.set(vsCode.getAbsolutePath());
                return true;
            }

            vsCode = new File(Locations.PROGRAM_FILES_X86 + "/Microsoft VS Code/bin/code.cmd");
            if (checkVSCodePath(vsCode)) {
                CoreConfig.VSCODE_PATH.set(vsCode.getAbsolutePath());
                return true;
            }

            vsCode = new File(System.getProperty("user.home"), "/AppData/Local/Programs/Microsoft VS Code/bin/code.cmd");
            if (checkVSCodePath(vsCode)) {
                CoreConfig.VSCODE_PATH.set(vsCode.getAbsolutePath());
                return true;
            }

        } else {

            // Attempt to work out VSCODE_PATH. If the user has moved anything, oh well.
            if (OS.isMacOSX()) {
                // On macOS the bundle itself is stored, not the binary; checkVSCodePath and
                // openProject both expand it to the code binary inside.
                vsCode = new File("/Applications/Visual Studio Code.app");
                if (checkVSCodePath(vsCode)) {
                    CoreConfig.VSCODE_PATH.set(vsCode.getAbsolutePath());
                    return true;
                }
            } else {

                // Other systems try /usr/local/bin first, then /usr/share/code/bin.
                vsCode = new File("/usr/local/bin/code");
                if (checkVSCodePath(vsCode)) {
                    CoreConfig.VSCODE_PATH.set(vsCode.getAbsolutePath());
                    return true;
                }

                vsCode = new File("/usr/share/code/bin/code");
                if (checkVSCodePath(vsCode)) {
                    CoreConfig.VSCODE_PATH.set(vsCode.getAbsolutePath());
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean checkVSCodePath(File file) {
        // A missing file fails here, before any process is started.
        if (!file.exists()) {
            return false;
        }

        if (OS.isMacOSX() && file.getName().endsWith(".app")) {
            file = new File(file, "Contents/Resources/app/bin/code");
        }

        String output;
        // Inside a running task the check goes through that task's IO; otherwise a standalone
        // process helper runs it and prints any errors.
        if (Task.runningTask()) {
            output = Task.currentTask().io.commandLine(file.getAbsolutePath(), "-h").quietOutput().output();
        } else {
            output = ProcessHelper.commandLine(file.getAbsolutePath(), "-h").quietOutput().onError(ProcessHelper.PRINT_ERRORS).output();
        }

        // The "code -h" output starts with the product name
        return output.startsWith("Visual Studio Code");
    }
}
