package callera.sw.app.center.pages;

import java.util.function.Predicate;

import callera.core.lib.IProject;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.sw.app.center.ResourcePage;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * The game center's page of one kind of behavior: actor, scene or code behaviors. Event
 * behaviors attached to an actor type or scene are not listed; they are edited with their
 * owner.
 */
public class SnippetPage extends ResourcePage
{
	public enum Type
	{
		ACTOR(SWSnippetType.ACTOR, "library.asnippets"),
		SCENE(SWSnippetType.SCENE, "library.ssnippets"),
		ARBITRARY(SWSnippetType.ARBITRARY, "library.csnippets");

		/**
		 * Whether a behavior is of this kind and not attached to an owner.
		 */
		public final Predicate<Snippet> filter;
		private final String nameKey;

		Type(Snippet.SnippetType type, String nameKey)
		{
			this.filter = s -> s.getType() == type && !s.isAttachedEvent();
			this.nameKey = nameKey;
		}
	}

	private final Type snippetType;

	public SnippetPage(IProject project, Type snippetType)
	{
		super(project, SWResourceTypes.snippet, LanguagePack.get().get(snippetType.nameKey));
		this.snippetType = snippetType;
		refresh();
	}

	@Override
	protected boolean accepts(Resource r)
	{
		// Also called while the page is built, before snippetType is set; the constructor then
		// fills the list again.
		return r instanceof Snippet s && snippetType != null && snippetType.filter.test(s);
	}
}
