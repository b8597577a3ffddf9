/*
 * Builds an Android game by overriding the hooks of the OpenFL build pipeline. Before a build,
 * checkBuildRequirements checks the SDK, refreshes the game's toolchain issues, checks
 * certificates when publishing and limits the length of the build path. The build command gets an
 * emulator flag and, for builds that are not publishing, one flag per target architecture. The
 * environment picks the Gradle task from the publishing and APK settings. Gradle output goes
 * through an inner scanner that collects failure text and turns keystore errors and build failures
 * into user errors. The build record stores the architectures and SDK versions used.
 */
package callera.sw.core.platform.android;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskNotifications;
import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.scan.DefaultSubScanner;
import callera.core.io.scan.StackScanner;
import callera.core.io.scan.SubScanner;
import callera.core.issues.Issue;
import callera.core.issues.Issues;
import callera.core.issues.Severity;
import callera.core.loc.LanguagePack;
import callera.core.platform.config.BuildConfig;
import callera.sw.app.editors.game.mobile.MobilePage;
import callera.sw.app.issues.IssuesWindow;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.OpenFL;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.OpenFLGameBuilder;

public class AndroidGameBuilder extends OpenFLGameBuilder
{
    private static final LanguagePack lang = LanguagePack.get();

    public AndroidGameBuilder(Game game, BuildConfig buildConfig)
    {
        super(game, buildConfig);
    }

    @Override
    protected void checkBuildRequirements(Task task)
    {
        // Each check throws on failure, so later checks run only when the earlier ones pass; a
        // missing SDK stops the build before the issue list is touched.
        if(!AndroidToolchain.checkAndroidSDK())
        {
            throw task.failWithoutError();
        }

        Issues issues = game.getIssues();
        // Locking on the game's issue list makes the remove and both adds one step for other code
        // that also synchronizes on it, so that code never sees old toolchain issues dropped but
        // new ones not yet added.
        synchronized (issues)
        {
            // Drops the toolchain issues from the previous check so repeated builds do not pile up
            // duplicates; issues of other types stay.
            issues.removeIf(AndroidToolchain.AndroidToolchainIssue.class::isInstance);
            issues.addAll(AndroidToolchain.checkForAndroidTargetIssues(game, game.androidTargetVersion));
            issues.addAll(AndroidToolchain.checkForAndroidMinimumVersionIssues(game, game.androidMinVersion));
        }
        // Passes the ERROR severity and a predicate that matches toolchain issues; when the call
        // returns true, the build stops.
        if (IssuesWindow.checkAndPromptForIssues(issues, Severity.ERROR,
                List.of((Predicate<Issue>) AndroidToolchain.AndroidToolchainIssue.class::isInstance)))
        {
            throw task.failWithoutError();
        }

        // Certificates are only required for publishing builds.
        if(buildConfig.isPublishing() && !AndroidToolchain.checkAndroidCertificates(game))
        {
            throw task.failWithoutError();
        }

        // The path is the configured Android build folder joined with the game name, e.g. a
        // 50-character folder, a separator and a 25-character name make 76 characters and fail the
        // 70-character limit below.
        String buildPath = new File(AndroidToolchain.getConfiguredAndroidBuildPath(), game.getName()).getAbsolutePath();
        if(buildPath.length() > 70)
        {
            throw task.failWithError("File path too long",
                    "Your android build path and game name exceed the max length.<br/>" +
                    buildPath +  "<br/>" +
                    "Change the android build folder in <b>File > Preferences > Workspace</b>, or shorten the name of your game.");
        }
    }


    @Override
    protected void addToBuildCommand(List<String> arr)
    {
        // for android, build commands also include -emulator, to force building an emulator build
        if(this.buildConfig instanceof AndroidPlatform.AndroidEmulatorBuildConfig)
        {
            arr.add("-emulator");
        }
        // Publishing builds add no architecture flags, although getBuildArchitectures reports
        // arm64 and armv7 for them and createBuildRecord stores those.
        if(!this.buildConfig.publishing)
        {
            for(String arch : this.getBuildArchitectures())
            {
                // E.g. one connected arm64 device gives -arm64, while no devices or several
                // devices give -arm64 -armv7.
                arr.add("-" + arch);
            }
        }
    }

    /**
     * Chooses in priority order: publishing, then the emulator config, then a single connected
     * device, else both defaults. Both addToBuildCommand and createBuildRecord call it, and each
     * call reads the device list again.
     */
    private List<String> getBuildArchitectures()
    {
        if(this.buildConfig.publishing)
        {
            // build all architectures
            return List.of("arm64", "armv7");
        }

        if(this.buildConfig instanceof AndroidPlatform.AndroidEmulatorBuildConfig emulatorConfig)
        {
            // Prefers the ABI reported by the emulator's running device and falls back to the ABI
            // type stored on the AVD.
            if(emulatorConfig.getDevice() instanceof AndroidDevice device)
            {
                return List.of(AndroidPlatform.androidNativeAbiToLimeArch(device.getPrimaryAbi()));
            }
            return List.of(AndroidPlatform.androidNativeAbiToLimeArch(emulatorConfig.getAVD().getAbiType()));
        }

        // Casts the platform to AndroidPlatform, so this builder needs an Android platform for
        // device builds.
        Collection<AndroidDevice> connectedDevices = ((AndroidPlatform)this.platform).getDevices().getConnectedDevices().values();
        if(connectedDevices.size() == 1)
        {
            AndroidDevice device = connectedDevices.iterator().next();
            return List.of(AndroidPlatform.androidNativeAbiToLimeArch(device.getPrimaryAbi()));
        }

        // if there are no devices, or several of them, just build everything
        return List.of("arm64", "armv7");
    }


    @Override
    protected void addToEnvironment(Map<String, String> env)
    {
        // A publishing build that is not an APK builds an app bundle, a publishing APK build uses
        // assembleRelease, and every other build uses assembleDebug; --stacktrace is appended to
        // each.
        if(buildConfig.isPublishing())
        {
            if(!AndroidPlatform.isApkBuild(buildConfig))
            {
                env.put("ANDROID_GRADLE_TASK", ":app:bundleRelease --stacktrace");
            }
            else
            {
                env.put("ANDROID_GRADLE_TASK", "assembleRelease --stacktrace");
            }
        }
        else
        {
            env.put("ANDROID_GRADLE_TASK", "assembleDebug --stacktrace");
        }
    }

    @Override
    protected void registerLogScanners(Map<String, Supplier<SubScanner>> map)
    {
        // Keeps the superclass scanners; Map.put then replaces any entry already stored under
        // gradlew.
        super.registerLogScanners(map);

        // The supplier makes a new scanner on each call, so each scanner starts with no collected
        // error text.
        map.put("gradlew", () -> new GradleAndroidScanner());
    }

    /**
     * Inner class, so it reads the outer builder's game and buildConfig. errorInfo stays null
     * until the Gradle failure header appears, then every following line is collected so a later
     * BUILD FAILED line can show them.
     */
    class GradleAndroidScanner extends DefaultSubScanner
    {
        String androidBinPath = OpenFL.getExportPath(game, buildConfig);
        StringBuilder errorInfo;

        public StackScanner.ParseResult handleLine(Logger logger, String output, TaskStateHandle task)
        {
            // The header starts a fresh buffer and is itself the first line appended.
            if(output.equals("* What went wrong:"))
            {
                errorInfo = new StringBuilder();
            }
            if (errorInfo != null)
            {
                if(output.contains(androidBinPath))
                {
                }
                errorInfo.append(output).append("\n");
            }

            // Keystore messages get a specific error and open the certificates page; these lines
            // are still appended above once collection has started.
            if (output.contains("Keystore was tampered with"))
            {
                addCustomError((TaskNotifications notif) ->
                {
                    notif.showError(
                            "Something is wrong with the keystore (\"Keystore was tampered with\").",
                            "Delete and remake it from Mobile Settings. ");
                    MobilePage.showCertsPage2(game);
                });
                logger.error(output);
                return null;
            }
            if (output.contains("Invalid Keystore Format"))
            {
                addCustomError((TaskNotifications notif) ->
                {
                    notif.showError(
                            "Something is wrong with the keystore (\"Invalid keystore format\").",
                            "Delete and remake it from Mobile Settings.");
                    MobilePage.showCertsPage2(game);
                });
                logger.error(output);
                return null;
            }

            // Shows the collected text in a text area, or adds a generic error if the failure
            // header never appeared.
            if (output.contains("BUILD FAILED"))
            {
                if(errorInfo != null)
                {
                    addCustomError(
                            (notif) -> notif.showErrorWithTextArea("Android Build Failed", "", errorInfo.toString()));
                }
                else
                {
                    addGenericError();
                }
                logger.error(output);
                return null;
            }

            // Lines that match no marker are logged at info; every path returns null.
            logger.info(output);
            return null;
        }
    }


    @Override
    protected OpenFLBuildRecord createBuildRecord()
    {
        // Relies on the superclass creating an AndroidBuildRecord for this builder; any other
        // record type makes the cast fail.
        AndroidBuildRecord buildRecord = (AndroidBuildRecord) super.createBuildRecord();
        // Copies into an ArrayList so the record holds a mutable list instead of the fixed List.of
        // result.
        buildRecord.setBuiltArchitectures(new ArrayList<>(getBuildArchitectures()));
        buildRecord.setMinSdk(this.game.androidMinVersion);
        buildRecord.setMaxSdk(this.game.androidTargetVersion);
        return buildRecord;
    }
}
