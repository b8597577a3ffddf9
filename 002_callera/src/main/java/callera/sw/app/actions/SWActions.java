package callera.sw.app.actions;

import java.util.List;

import callera.app.actions.SAction;
import callera.app.main.AppActions;
import callera.sw.core.lib.game.Game;

/**
 * Keeps the application actions that work on a game available only while a game is open.
 */
public final class SWActions
{
	private SWActions()
	{
	}

	private static List<SAction> gameActions()
	{
		AppActions a = AppActions.get();
		return List.of(a.newResource, a.projectSettings, a.closeProject, a.saveProject, a.saveProjectAs,
			a.saveProjectAsKit, a.reloadDocument, a.runProject, a.publishProject, a.cleanProjectUnused,
			a.cleanProjectCache, a.importResource, a.openResource, a.closeDocument, a.find,
			a.openGameController, a.adjustBmFontLineHeights, a.openProjectInVscode, a.openProjectMbsExplorer,
			a.generateBlockRefs, a.initializeProjectGitRepo, a.openProjectInGitGui, a.logGitRepo,
			a.commitAllChangesToGitRepo, a.fetchGitRepo, a.pullGitRepo, a.pushGitRepo, a.reformatProject,
			a.openIssuesWindow, a.openProjectInTerminal, a.openProjectFolder);
	}

	/**
	 * @param game the game now open, or null when none is
	 */
	public static void setActiveProject(Game game)
	{
		for(SAction action : gameActions())
		{
			action.setEnabled(game != null);
		}
	}
}
