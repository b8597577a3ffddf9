/*
 * Installs a built APK onto an Android device or emulator through adb as a task. For an emulator
 * launch config, it first starts the AVD when no connected device belongs to it, then waits for
 * the AVD and then for its device. It then reads the device's SDK level, picks the install flags
 * from it and runs adb install. Output that does not end in Success fails the task, with a failure
 * code and description taken from the Failure [...] text.
 */
package callera.sw.core.platform.android;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import callera.core.api.fs.LocationProvider;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskIOHelper;
import callera.core.platform.config.LaunchConfig;
import callera.core.util.ParsingHelper;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;

public class AndroidGameInstaller extends TaskDefinition
{
    private final AndroidPlatform platform;
    private final OpenFLBuildRecord buildRecord;
    private final LaunchConfig launchConfig;

    public AndroidGameInstaller(AndroidPlatform platform, Game game, OpenFLBuildRecord buildRecord, LaunchConfig launchConfig)
    {
        super("Installing Android game");
        this.platform = platform;
        this.buildRecord = buildRecord;
        this.launchConfig = launchConfig;
    }

    @Override
    public void runTask(Task task)
    {
        if(this.launchConfig instanceof AndroidPlatform.AndroidEmulatorLaunchConfig)
        {
            task.setTaskState("Loading Emulator...");

            // Looks the AVD up again by id in the platform's connected list, so the check below
            // uses its current device link rather than the one stored in the launch config.
            AndroidAVD avd = ((AndroidPlatform.AndroidEmulatorLaunchConfig)this.launchConfig).getAVD();
            String avdId = avd.getId();
            avd = platform.getAvds().getConnectedDevices().get(avdId);
            // Launches only when the AVD has no device or its device is not connected; an emulator
            // that is already running is reused.
            if(avd.getDevice() == null ||
                    !platform.getDevices().getConnectedDevices().containsKey(avd.getDevice().getId()))
            {
                // Stops before starting a new emulator if the task was canceled.
                task.returnIfCanceled();
                platform.getAvds().launchAVD(task, avd);
            }

            platform.getAvds().waitForAVD(task, avd);
            // Looked up again after waiting, since the device link checked above may have been
            // null; its device id is then used to wait for that device.
            avd = platform.getAvds().getConnectedDevices().get(avdId);
            platform.getDevices().waitForDevice(task, avd.getDevice().getId());
        }

        String apkPath = buildRecord.getBinFilePath();

        String adb = LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ADB_PATH);
        task.setTaskState( "Connecting to Device...");
        // Runs adb devices and waits for it to finish; the output is not read.
        task.io.commandLine(adb, "devices").runAndWait();


        String deviceID = platform.getDeviceID(this.launchConfig);
        // wait-for-device blocks until the device answers, then getprop returns the SDK level as
        // text, e.g. 33.
        String androidSdkOutput = AndroidPlatform.adbCmd(task, adb, deviceID, "wait-for-device", "shell", "getprop", "ro.build.version.sdk").output().trim();
        // Output that is not a number parses to 0, which takes the install path without -d below.
        int androidVersion = ParsingHelper.parseInt(androidSdkOutput, 0);

        task.returnIfCanceled();

        task.setTaskState("Sending to Device...");

        TaskIOHelper.TaskCommandBuilder installCmd = AndroidPlatform.adbCmd(task, adb, deviceID);
        // Above 16 the install adds -d, adb's flag allowing a lower version code; -r replaces an
        // existing install in both branches.
        if(androidVersion > 16) {
            installCmd.args("install", "-r", "-d", apkPath);
        } else {
            installCmd.args("install", "-r", apkPath);
        }
        String output = installCmd.output();
        // Any output that does not end with Success, including empty output, counts as a failure.
        if(!output.endsWith("Success"))
        {
            String failureId = "";
            String failureDescription = "";
            if(output.contains("Failure ["))
            {
                String failureInfo = org.apache.commons.lang3.StringUtils.substringBetween(output, "Failure [", "]");
                int enumSeparator = -1;
                // failures look like "Failure [INSTALL_FAILED_OLDER_SDK: Failed to compare current SDK version 24 with minCodeName null]"
                // or "Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE, res=-7]".
                // try to separate the specific failure code from descriptions, which can happen more than once.
                while((enumSeparator = failureInfo.indexOf(": ")) != -1)
                {
                    // Trace: for INSTALL_FAILED_OLDER_SDK: Failed to compare ..., the prefix is
                    // all capitals, so it becomes failureId and failureInfo keeps the text after
                    // the separator; the loop ends when no separator is left or a prefix has
                    // lowercase letters.
                    String maybeEnum = failureInfo.substring(0, enumSeparator);
                    if(!maybeEnum.toUpperCase(Locale.ROOT).equals(maybeEnum)) {
                        break;
                    } else {
                        failureId = maybeEnum;
                    }
                    failureInfo = failureInfo.substring(enumSeparator + 2);
                }
                // if there is no separate code, claim an ALL_CAPS message as the code
                if(failureId.isEmpty() && failureInfo.toUpperCase(Locale.ROOT).equals(failureInfo))
                {
                    // INSTALL_FAILED_UPDATE_INCOMPATIBLE, res=-7 does not take this branch, since
                    // upper-casing changes res; the id stays empty and the res strip below leaves
                    // INSTALL_FAILED_UPDATE_INCOMPATIBLE as the description.
                    failureId = failureInfo;
                    failureInfo = "";
                }

                if(failureInfo.contains(", res="))
                {
                    failureInfo = org.apache.commons.lang3.StringUtils.substringBefore(failureInfo, ", res=");
                }
                failureDescription = failureInfo;
            }

            // The short message is the id, a colon and the description, or only the description
            // when no id was found; the full adb output goes to the text area.
            throw task.failWithErrorWithTextArea("Failed to install app to Android device",
                    (failureId.isEmpty() ? "" : (failureId + ": ")) + failureDescription, output);
        }
    }



}
