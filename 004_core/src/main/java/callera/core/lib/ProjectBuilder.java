package callera.core.lib;

import java.util.Map;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskHandle;
import callera.core.api.tasks.TaskManager;
import callera.core.platform.BuildRecord;
import callera.core.platform.GameBuilder;
import callera.core.platform.Platform;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;

/**
 * Hands builds to the platforms: build, then install and launch, or build, then publish; each
 * step is a step of one task.
 */
public final class ProjectBuilder
{
	private ProjectBuilder()
	{
	}

	/**
	 * Builds the project the test config's way, installs it where the launch config runs it (on a
	 * device or an emulator; for a game run where it was built, only a check that the build is
	 * there), then starts it there with the launch parameters added to the config's own.
	 */
	public static TaskHandle buildAndTest(IProject project, QuickTestConfig testConfig, Map<String, String> launchParameters)
	{
		Platform platform = testConfig.getBuildConfig().platform;
		return TaskManager.runTask("Build and run " + project.getName(), task -> {
			BuildRecord record = build(task, project, testConfig.getBuildConfig());
			LaunchConfig launchConfig = testConfig.getLaunchConfig();
			launchConfig.getLaunchParameters().putAll(launchParameters);
			TaskDefinition installer = platform.getGameInstaller(project, record, launchConfig);
			task.runSubTask(installer.getName(), installer::runTask);
			TaskDefinition launcher = platform.getGameLauncher(project, record, launchConfig);
			task.runSubTask(launcher.getName(), launcher::runTask);
		});
	}

	/**
	 * Checks what publishing needs, builds the project for publishing, then publishes the build.
	 */
	public static TaskHandle publish(IProject project, BuildConfig buildConfig, PublishConfig publishConfig, Map<String, Object> options)
	{
		Platform platform = buildConfig.platform;
		return TaskManager.runTask("Publish " + project.getName(), task -> {
			platform.checkPublishRequirements(task, project, publishConfig, options);
			BuildRecord record = build(task, project, buildConfig);
			TaskDefinition publisher = platform.getGamePublisher(project, record, publishConfig, options);
			task.runSubTask(publisher.getName(), publisher::runTask);
		});
	}

	private static BuildRecord build(Task task, IProject project, BuildConfig buildConfig)
	{
		GameBuilder builder = buildConfig.platform.getGameBuilder(project, buildConfig);
		task.runSubTask(builder.getName(), builder::runTask);
		return builder.getBuildRecord();
	}
}
