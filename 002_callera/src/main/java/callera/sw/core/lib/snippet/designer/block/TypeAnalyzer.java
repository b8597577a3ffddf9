/*
 * Builds per-variable type records for a project and logs how LIST and MAP variables are used. run
 * first searches the whole project for variable accesses, then makes a SnippetTypes for each
 * design-mode snippet and a VariableInfo for each of its variables and for each game attribute,
 * each holding the declared type and the accesses found. A second pass over the same snippets
 * splits each variable's accesses into assignments and queries, logs them, and keeps the
 * most-accessed LIST or MAP snippet variable in lastPrintedVariable. The project must be a Game,
 * or the cast in run fails.
 */
package callera.sw.core.lib.snippet.designer.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.impl.UnknownType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.log.AnsiHelper;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameAttribute;
import callera.sw.core.lib.snippet.designer.CodePrinter;

/**
 * A class for analyzing the types of project variables from their accesses.
 * <p>
 * Start this command at the Project level, and variable stores
 * will be analyzed to fetch which blocks utilize which variables.
 */
public class TypeAnalyzer
{
	private static final Logger log = Logger.getLogger(TypeAnalyzer.class);
	private final IProject project;
	/**
	 * Keyed by snippet ID; only design-mode snippets get an entry, each filled by run.
	 */
	public final Map<Integer, SnippetTypes> snippetTypesMap;
	/**
	 * Keyed by game attribute ID, filled by run with the attribute's declared type and its
	 * accesses.
	 */
	public final Map<Integer, VariableInfo> globalVarTypes;
	
	public TypeAnalyzer(IProject project)
	{
		this.project = project;
		this.snippetTypesMap = new HashMap<>();
		this.globalVarTypes = new HashMap<>();
	}

	public void run()
	{
		// The search has to finish before either loop, since both copy access lists out of its
		// results.
		VariableSearch varSearch = new VariableSearch(project);
		varSearch.search();
		
		// Initialize data structures.
		for(Snippet snippet : project.getResources(Snippet.class)) {
			
			// The second loop applies the same filter, so every snippet it visits already has an
			// entry in snippetTypesMap.
			if(!snippet.isDesignMode())
			{
				continue;
			}
			
			SnippetTypes types = new SnippetTypes();
			snippetTypesMap.put(snippet.getID(), types);
			
			VariableSearch.SnippetVariableAccess snippetVarAccess = varSearch.snippets.get(snippet.getID());
			
			for(Variable var : snippet.getVariables().values())
			{
				VariableInfo varInfo = new VariableInfo();
				varInfo.type = var.getType();
				// Replaces the empty default list with the accesses the search recorded for this
				// variable ID.
				varInfo.accessList = snippetVarAccess.vars.get(var.getID());
				types.vars.put(var.getID(), varInfo);
			}
		}
		
		for(GameAttribute attr : ((Game) project).getAttributes().values())
		{
			VariableInfo varInfo = new VariableInfo();
			varInfo.type = attr.getType();
			varInfo.accessList = varSearch.globalVars.get(attr.getID());
			globalVarTypes.put(attr.getID(), varInfo);
		}
		
		// Access count of the current lastPrintedVariable; starting at 0 means a variable needs at
		// least one access to be picked.
		int varWithMostInfo = 0;

		// Now run the type analysis.
		for(Snippet snippet : project.getResources(Snippet.class)) {
			
			if(!snippet.isDesignMode())
			{
				continue;
			}

			log.debug(" SNIPPET: " + snippet.getNiceNameInformative(true));
			SnippetTypes typeInfo = snippetTypesMap.get(snippet.getID());
			
			for(Map.Entry<Integer, VariableInfo> varInfoEntry : typeInfo.vars.entrySet())
			{
				VariableInfo varInfo = varInfoEntry.getValue();
				Variable var = snippet.getVariables().get(varInfoEntry.getKey());

				// Accesses of any other type fall in neither list but still count toward
				// accessList.size() below.
				var assigns = varInfo.accessList.stream().filter(va -> va.type() == VariableSearch.AccessType.ASSIGN).toList();
				var queries = varInfo.accessList.stream().filter(va -> va.type() == VariableSearch.AccessType.QUERY).toList();
				
				log.debug("   VAR: "+ var.getName() + ":" + var.getType().getSimpleHaxeClassname() + " ("
						+ "Assign: " + assigns.size() + ", "
						+ "Query: " + queries.size() + ")");
				
				// Skip dummy variables.
				if(
						var.getDisplayName().toLowerCase(Locale.ENGLISH).contains("dummy")
						|| var.getDisplayName().equals("SceneEvents_n")
				)
				{
					// The skip comes after the debug line, so dummy variables are still logged but
					// never become lastPrintedVariable.
					continue;
				}
				
				// A LIST or MAP variable only takes over when it has more accesses than the
				// current maximum.
				if(varInfo.accessList.size() > varWithMostInfo && (varInfo.type == HaxeAttributeTypes.LIST
					|| varInfo.type == HaxeAttributeTypes.MAP))
				{
					// The comparison is strict, so on a tie the earlier variable stays: counts 3,
					// 5, 5 leave the first 5-access variable selected.
					lastPrintedVariable = varInfo;
					varWithMostInfo = varInfo.accessList.size();
				}
				
				if(varInfo.type == HaxeAttributeTypes.LIST)
				{
					for(var access : assigns)
					{
						log.debug("     ASSIGNMENT: " + access.location() + " " + AnsiHelper.toAnsiString(CodePrinter.printLineWithHighlight(access.inSnippet(), access.path())));
					}
					
					for(var access : queries)
					{
						log.debug("     QUERY: " + access.location() + " " + AnsiHelper.toAnsiString(CodePrinter.printLineWithHighlight(access.inSnippet(), access.path())));
					}
				}
				else if(varInfo.type == HaxeAttributeTypes.MAP)
				{
					for(var access : assigns)
					{
						log.debug("    ASSIGNMENT: " + access.location() + " " + AnsiHelper.toAnsiString(CodePrinter.printLineWithHighlight(access.inSnippet(), access.path())));
					}
					
					for(var access : queries)
					{
						log.debug("    QUERY: " + access.location() + " " + AnsiHelper.toAnsiString(CodePrinter.printLineWithHighlight(access.inSnippet(), access.path())));
					}
				}
			}
		}
	}
	
	public static class SnippetTypes
	{
		public final Map<Integer, VariableInfo> vars = new HashMap<>();
	}
	
	// Unknown type.
	public static UnknownType UNDETERMINED = UnknownType.fromTag("unknown");
	
	public static class VariableInfo
	{
		public List<VariableSearch.VariableAccess> accessList = new ArrayList<>();
		
		/**
		 * Sub-list index access will increase the type ref depth.
		 */
		public Map<Integer, VariableInfo> subListAccess = new HashMap<>();
		
		/**
		 * Sub-map index access will increase the type ref depth.
		 */
		public Map<String, VariableInfo> subMapAccess = new HashMap<>();
		
		/**
		 *  The determined type so far. Initially undetermined; set to the type
		 *  declared for the variable when the analysis runs.
		 */
		public AttributeType type = UNDETERMINED;
	}
	
	/**
	 * Null until run meets a LIST or MAP snippet variable with at least one access; game
	 * attributes are never considered.
	 */
	public VariableInfo lastPrintedVariable;
}
