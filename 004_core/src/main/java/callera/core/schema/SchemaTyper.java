/*
 * Narrows schema constraints to fit the values actually captured from data. tightenBaseDefinedType
 * walks a constraint tree through lists, maps, index-ranged lists and repeating lists; at each
 * leaf it looks up the values the extracted structure matched to that constraint and passes them
 * to tightenFullTypeBounds. That method shares the values out among the alternatives of the type
 * hint, and each alternative removes the values it claims, so earlier alternatives take
 * precedence. Plain types are narrowed by tightenSingleTypeBounds, which runs a copied DataTyper
 * through beginTyping, one addValue per value and then finishTyping, and reads the predicates it
 * leaves in determinedTypes.
 */
package callera.core.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import callera.core.api.VerificationHelper;
import callera.core.schema.SchemaCapture.ExtractedStructure;
import callera.core.schema.io.ValuePos;
import callera.core.schema.model.NumberRange;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.ConstraintSource;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.TypeConstraints;
import callera.core.schema.model.functions.ListByIndex;
import callera.core.schema.model.functions.ListString;
import callera.core.schema.model.functions.RepeatingList;
import callera.core.schema.model.functions.StructString;
import callera.core.schema.model.functions.StructureOfArrays;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.StringValue;
import callera.core.util.cli.RGB;

/**
 * Everything here is static apart from the nested typer, and Constraint is used as a raw type
 * throughout, which is why the raw and unchecked warnings are suppressed.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SchemaTyper {
	
	/*
	 * Bridges
	 */
	public static ListValue.ListEntry tightenListEntry(String id, DataTyper typer, ListValue.ListEntry baseType, ExtractedStructure extracted) {
		// The result is compared by reference: the original entry is reused only when the callee
		// handed back the very same object, such as an unchanged DefinitionReference or
		// StructureOfArrays constraint; otherwise a new entry is built with the old attributes.
		Constraint<?> newType = tightenBaseDefinedType(id, typer, baseType.constraint(), extracted);
		if(newType == baseType.constraint())
			return baseType;
		return new ListValue.ListEntry(newType, baseType.attributes());
	}
	
	public static MapValue.MapEntry tightenMapEntry(String id, DataTyper typer, MapValue.MapEntry baseType, ExtractedStructure extracted) {
		// Key and value are tightened independently against the same extracted matches, and the
		// entry is rebuilt if either one changed.
		Constraint<?> newKey = tightenBaseDefinedType(id, typer, baseType.key(), extracted);
		Constraint<?> newType = tightenBaseDefinedType(id, typer, baseType.value(), extracted);
		if(newKey == baseType.key() && newType == baseType.value())
			return baseType;
		return new MapValue.MapEntry(newKey, newType, baseType.attributes());
	}
	
	// Works for any ClEntry, such as the index-ranged entries of ListByIndex; the result of
	// withConstraint is cast back to the caller's entry type.
	public static <T extends ClEntry> T tightenGenericEntry(String id, DataTyper typer, T baseType, ExtractedStructure extracted) {
		Constraint<?> newType = tightenBaseDefinedType(id, typer, baseType.constraint(), extracted);
		if(newType == baseType.constraint())
			return baseType;
		return (T)baseType.withConstraint(newType);
	}
	
	// Tightens against an explicit array of values instead of looking up matches;
	// tightenFullTypeBounds uses this for struct-string columns and for list positions.
	public static <T extends ClEntry> T tightenGenericEntry(String id, DataTyper typer, T baseType, Constraint<?>[] values, ExtractedStructure extracted) {
		Constraint<?> newType = tightenFullTypeBounds(id, typer, baseType.constraint(), values, extracted);
		if(newType == baseType.constraint())
			return baseType;
		return (T)baseType.withConstraint(newType);
	}
	
	public static Constraint<?> tightenBaseDefinedType(String id, DataTyper typer, Constraint<?> baseType, ExtractedStructure extracted) {
		// Container predicates recurse into every entry, including the open entry, and are always
		// rebuilt as new objects; references and structure-of-arrays pass through untouched;
		// anything else is a leaf handled by the default branch.
		return switch(baseType.ctype()) {
			case DefinitionReference ref -> baseType;
			case StructureOfArrays soa -> baseType;
			case ListValue lv -> {
				List<ListValue.ListEntry> tightenedFields = new ArrayList<>();
				for(ListValue.ListEntry e : lv.value)
					tightenedFields.add(tightenListEntry(id, typer, e, extracted));
				// An open entry exists only when the list is open, so null is passed through for
				// closed lists.
				ListValue.ListEntry openConstraint = lv.isOpen() ? tightenListEntry(id, typer, lv.getOpenEntry(), extracted) : null;
				yield new Constraint<>(new ListValue(tightenedFields, lv.isOpen(), openConstraint));
			}
			case MapValue mv -> {
				List<MapValue.MapEntry> tightenedFields = new ArrayList<>();
				for(MapValue.MapEntry e : mv.value)
					tightenedFields.add(tightenMapEntry(id, typer, e, extracted));
				MapValue.MapEntry openConstraint = mv.isOpen() ? tightenMapEntry(id, typer, mv.getOpenEntry(), extracted) : null;
				yield new Constraint<>(new MapValue(tightenedFields, mv.isOpen(), openConstraint));
			}
			case ListByIndex listByIndex -> {
				List<ListByIndex.IndexRangedEntry> tightenedEntries = new ArrayList<>();
				for(ListByIndex.IndexRangedEntry e : listByIndex.original)
					tightenedEntries.add(tightenGenericEntry(id, typer, e, extracted));
				ListByIndex.IndexRangedEntry tightenedDefault =
					listByIndex.defaultConstraint != null ? tightenGenericEntry(id, typer, listByIndex.defaultConstraint, extracted) : null;
				// The rebuilt ListByIndex keeps the size of the original constructed value.
				yield new Constraint<>(new ListByIndex(tightenedEntries, tightenedDefault, listByIndex.constructedValue.size()));
			}
			case RepeatingList repeatingList -> {
				List<ListValue.ListEntry> tightenedConstraints = new ArrayList<>();
				for(ListValue.ListEntry e : repeatingList.getRepeatingConstraints())
					tightenedConstraints.add(tightenListEntry(id, typer, e, extracted));
				yield new Constraint<>(new RepeatingList(tightenedConstraints));
			}
			// base location after basic operations
			default -> {
				// this is the definition location, so check for values in any mode
				Object o = extracted.matches().get(baseType);
				yield switch(o) {
					case List l -> {
						yield tightenFullTypeBounds(id, typer, baseType, (Constraint<?>[])l.toArray(new Constraint[0]), extracted);
					}
					// No list of values was captured for this leaf, so unless the leaf needs no
					// values the position falls back to TOP.
					case null, default -> {
						// fast out, perhaps for string
						ConstraintPredicate basePredicate = baseType.ctype();
						// A joined constraint whose every alternative is concrete cannot be
						// narrowed further, so it needs no values and is returned as is.
						if(basePredicate instanceof JoinedConstraint jc && Arrays.stream(jc.constraints())
																							.allMatch(
																								subconstraint -> subconstraint.ctype().isConcrete())) {
							yield baseType;
						}
						// Rather than failing, this prints the offending source span and the
						// capture state, then widens the position to TOP.
						System.err.println("Can't tighten base constraint due to unmapped values");
						ConstraintSource source = baseType.src();
						if(source instanceof ValuePos pos)
							SchemaUtils.printAnnotatedContent(pos.content(), "no values mapped for this constraint", new RGB(255, 0, 0),
								pos.begin());
						extracted.printDebugInfo();
						yield new Constraint<>(new Constraint.TOP());
					}
				};
			}
		};
	}
	
	public static Constraint<?> tightenFullTypeBounds(String id, DataTyper typer, Constraint<?> typeHint, Constraint<?>[] values,
		ExtractedStructure extracted) {
		// valueList is a mutable copy because each branch removes the values it claims; a value is
		// consumed by the first alternative in typeHints order that accepts it, and values no
		// alternative accepts are dropped.
		List<Constraint> valueList = new ArrayList<>(Arrays.asList(values));
		// A joined hint is split into its alternatives, which are tried in order; any other hint
		// is a single alternative.
		List<Constraint> typeHints = typeHint.ctype() instanceof JoinedConstraint join ? List.of(join.constraints()) : List.of(typeHint);
		
		List<Constraint> determinedTypes = new ArrayList<>();
		for(Constraint o : typeHints) {
			switch(o.ctype()) {
				case StructString ss -> {
					// basically no types will end up back here, its easier to just resolve at this level and copy
					List<List<Constraint<StringValue>>> pipedValues = new ArrayList<>();
					Iterator<Constraint> iter = valueList.iterator();
					while(iter.hasNext()) {
						Constraint<?> val = iter.next();
						if(val.ctype() instanceof StringValue sv) {
							// Each string value is split on the separator. For example, with three
							// internal constraints, a value that splits into three fields becomes
							// three trimmed StringValue constraints, while one that splits into
							// two is skipped and stays in valueList for later alternatives.
							String[] fields = ss.getSeparatorPattern().split(sv.value);
							
							if(fields.length != ss.getInternalConstraints().size()) { // this should really be a very rudementary string check
								System.err.println("Skipping field with wrong number of items:" + sv.value);
								continue;
							}
							
							pipedValues.add(Stream.of(fields).map(s -> new Constraint<>(new StringValue(s.trim()))).toList());
							iter.remove();
						}
					}
					// If no string value fit, this alternative contributes no type and is left out
					// of the result.
					if(pipedValues.isEmpty())
						continue;
					
					int structSize = ss.getInternalConstraints().size();
					// Transposes the accepted rows into columns, so column j holds the j-th field
					// of every value and each internal constraint is tightened only against its
					// own column.
					List<List<Constraint>> elementLists = new ArrayList<>(structSize);
					List<ListValue.ListEntry> fieldTypes = new ArrayList<>(structSize);
					for(int j = 0; j < structSize; j++)
						elementLists.add(new ArrayList(pipedValues.size()));
					for(List<Constraint<StringValue>> struct : pipedValues) {
						for(int j = 0; j < structSize; j++)
							elementLists.get(j).add(struct.get(j));
					}
					
					for(int j = 0; j < structSize; j++) {
						ListValue.ListEntry ssEntry = ss.getInternalConstraints().get(j);
						fieldTypes.add(tightenGenericEntry(id, typer, ssEntry, elementLists.get(j).toArray(Constraint[]::new), extracted));
					}
					determinedTypes.add(new Constraint(new StructString(ss.getSeparator(), fieldTypes)));
				}
				case ListString ls -> {
					// need value analysis again
					List<Constraint> virtualLists = new ArrayList<>();
					Iterator<Constraint> iter = valueList.iterator();
					while(iter.hasNext()) {
						Constraint<?> val = iter.next();
						if(val.ctype() instanceof StringValue sv) {
							String[] fields = ls.getSeparatorPattern().split(sv.value);
							
							if(!ls.checkNumFields(fields.length)) { // this should really be a very rudementary string check
								System.err.println("Skipping field with wrong number of items:" + sv.value);
								continue;
							}
							
							List<ListValue.ListEntry> virtualEntries =
								Stream.of(fields).map(s -> new ListValue.ListEntry(new Constraint(new StringValue(s.trim())), null)).toList();
							virtualLists.add(new Constraint(new ListValue(virtualEntries, false, null), null));
							iter.remove();
						}
					}
					if(virtualLists.isEmpty())
						continue;
					
					Constraint<?> tightenedListConstraint =
						tightenSingleTypeBounds(id, typer, ls.getInternalListConstraint(), virtualLists);
					determinedTypes.add(new Constraint(new ListString(ls.getSeparator(), tightenedListConstraint)));
				}
				case DefinitionReference def -> {
					// The name is resolved first in the captured definitions and then in the
					// evaluation context; if it is found in neither, the method throws.
					Constraint<?> definition = extracted.definitions().get(def.value);
					if(definition == null)
						definition = extracted.evalContext().get(def.value);
					if(definition == null)
						throw new IllegalStateException();
					
					Iterator<Constraint> iter = valueList.iterator();
					List<Constraint> matchedConstraints = new ArrayList<>();
					while(iter.hasNext()) {
						Constraint val = iter.next();
						// use basic check here, we can attempt to tighten the values to established definitions later
						// if they match the reference. otherwise we have a %t which could promote incorrectly
						if(definition.ctype() instanceof ListValue defLv) {
							if(val.ctype() instanceof ListValue lv && 
								lv.value.size() == defLv.value.size()) {
								matchedConstraints.add(val);
								iter.remove();
							}
						} else {
							if(definition.check(val, extracted.evalContext())) {
								matchedConstraints.add(val);
								iter.remove();
							}
						}
					}
					if(matchedConstraints.isEmpty())
						continue;
					// The reference itself is kept unchanged; this branch only claims the values
					// so that later alternatives do not see them.
					determinedTypes.add(o);
				}
				// special case, do not pareto distribute with singles needlessly
				case ListValue lv when !lv.isConcrete() -> {
					// first set of matches
					Iterator<Constraint> iter = valueList.iterator();
					List<Constraint> matchedConstraints = new ArrayList<>();
					while(iter.hasNext()) {
						Constraint val = iter.next();
						if(o.check(val, extracted.evalContext())) {
							matchedConstraints.add(val);
							iter.remove();
						}
					}
					if(matchedConstraints.isEmpty())
						continue;
					
					List<ListValue.ListEntry> tightenedList = new ArrayList<>();
					// Position i is tightened against the i-th constraint of every matched list,
					// so each fixed slot is narrowed by its own column.
					for(int i = 0; i < lv.value.size(); i++) {
						Constraint[] matchedFields = new Constraint[matchedConstraints.size()];
						for(int j = 0; j < matchedConstraints.size(); j++) {
							ListValue matchedConstraint = (ListValue)matchedConstraints.get(j).ctype();
							matchedFields[j] = matchedConstraint.value.get(i).constraint();
						}
						tightenedList.add(tightenGenericEntry(id, typer, lv.value.get(i), matchedFields, extracted));
					}
					
					ListValue.ListEntry openConstraint = null;
					if(lv.isOpen()) {
						// Everything beyond lv's fixed length is pooled across the matched lists.
						// For example, with two fixed entries, matched lists of length 4 and 3
						// contribute 2 and 1 tail constraints, and the open entry is tightened
						// against all 3.
						List<Constraint> matchedFields = new ArrayList<>();
						for(int j = 0; j < matchedConstraints.size(); j++) {
							ListValue matchedConstraint = (ListValue)matchedConstraints.get(j).ctype();
							List<ListValue.ListEntry> openEntries =
								matchedConstraint.value.subList(lv.value.size(), matchedConstraint.value.size());
							matchedFields.addAll(openEntries.stream().map(ListValue.ListEntry::constraint).toList());
						}
						openConstraint = tightenGenericEntry(id, typer, lv.getOpenEntry(), matchedFields.toArray(new Constraint[0]), extracted);
					}
					Constraint tightened = new Constraint(new ListValue(tightenedList, lv.isOpen(), openConstraint));
					determinedTypes.add(tightened);
				}
				// base case for single type
				default -> {
					Iterator<Constraint> iter = valueList.iterator();
					List<Constraint> matchedConstraints = new ArrayList<>();
					while(iter.hasNext()) {
						Constraint val = iter.next();
						if(o.check(val, extracted.evalContext())) {
							matchedConstraints.add(val);
							iter.remove();
						}
					}
					if(matchedConstraints.isEmpty())
						continue;
					// A joined result from the typer is flattened into determinedTypes, so this
					// branch never adds a nested join.
					Constraint tightened = tightenSingleTypeBounds(id, typer, o, matchedConstraints);
					if(tightened.ctype() instanceof JoinedConstraint joined)
						determinedTypes.addAll(Arrays.asList(joined.constraints()));
					else
						determinedTypes.add(tightened);
				}
			}
		}
		
		// If no alternative claimed any value, the method throws. A single surviving type is
		// returned bare; several are joined in the order of typeHints.
		if(determinedTypes.isEmpty())
			throw new IllegalStateException();
		if(determinedTypes.size() == 1) {
			return determinedTypes.getFirst();
		} else {
			return new Constraint<>(new JoinedConstraint.JoinedTypesConstraint(determinedTypes.toArray(Constraint[]::new)));
		}
	}
	
	// Gathers one call's values by kind. Each collector stays null until a value of its kind
	// arrives, so finishTyping adds a predicate only for the kinds it actually saw.
	public static class DataTyper {
		protected String id;
		protected NumberRange numberRange = null;
		protected NumberRange stringNumberRange = null;
		protected Set<String> possibleStrings = null;
		protected List<ListValue> possibleLists = null;
		
		/**
		 * Maps a set name to its known identifier strings, which runSetAnalysis checks against.
		 * copy shares this map by reference and does not duplicate it.
		 */
		protected Map<String, Set<String>> identifierSets;
		protected boolean skipSetAnalysis = false;
		
		/**
		 * Output of finishTyping: at most one predicate per value kind, in the order number range,
		 * numeric-string range, string type, list type.
		 */
		protected List<ConstraintPredicate> determinedTypes;
		
		/**
		 * Returns a fresh instance with the same identifierSets and skipSetAnalysis.
		 * tightenSingleTypeBounds types on the copy so that a nested call from finishTyping cannot
		 * overwrite the state this typer is still collecting.
		 */
		protected DataTyper copy() {
			// Only the configuration is carried over; all collected state starts fresh, and
			// beginTyping resets it again anyway.
			DataTyper copy = new DataTyper();
			copy.identifierSets = identifierSets;
			copy.skipSetAnalysis = skipSetAnalysis;
			return copy;
		}
		
		protected void beginTyping(String id, Constraint<?> baseType) {
			this.id = id;
			this.numberRange = null;
			this.stringNumberRange = null;
			this.possibleStrings = null;
			this.possibleLists = null;
			determinedTypes = new ArrayList<>();
		}
		
		/**
		 * Ints and floats share one range. Strings that parse as an integer or a float go into a
		 * separate range, so numeric text is typed apart from real numbers. Other strings are
		 * collected in a set, where duplicates collapse. Values of any other kind are logged and
		 * ignored.
		 */
		protected void addValue(Constraint value) {
			if(value.ctype() instanceof ListValue l) {
				if(possibleLists == null)
					possibleLists = new ArrayList<>();
				possibleLists.add(l);
			} else if(value.ctype() instanceof FloatValue fv) {
				if(numberRange == null)
					numberRange = new NumberRange();
				numberRange.addNumber(fv.value);
			} else if(value.ctype() instanceof IntValue iv) {
				if(numberRange == null)
					numberRange = new NumberRange();
				numberRange.addNumber(iv.value);
			} else if(value.ctype() instanceof StringValue sv) {
				String s = sv.value;
				if(VerificationHelper.isInteger(s)) {
					if(stringNumberRange == null)
						stringNumberRange = new NumberRange();
					stringNumberRange.addNumber(s);
				} else if(VerificationHelper.isFloat(s)) {
					if(stringNumberRange == null)
						stringNumberRange = new NumberRange();
					stringNumberRange.addNumber(s);
				} else {
					if(possibleStrings == null)
						possibleStrings = new HashSet<>();
					possibleStrings.add(s);
				}
			} else {
				System.err.println(id + " has unhandled value: " + value);
			}
		}
		
		protected void finishTyping() {
			if(numberRange != null)
				determinedTypes.add(numberRange.getRange());
			if(stringNumberRange != null)
				determinedTypes.add(stringNumberRange.getRange());
			
			if(possibleStrings != null) {
				// instanceof is false for null, so a null result from set analysis falls through
				// to the generic string type.
				ConstraintPredicate predicate = runSetAnalysis();
				if(predicate instanceof ConstraintPredicate knownSet)
					determinedTypes.add(knownSet);
				else {
					System.err.println(id + " collapsed possible strings: " + String.join(", ", possibleStrings));
					determinedTypes.add(new TypeConstraints.StringType());
				}
			}
			
			if(possibleLists != null) {
				// Open lists among the values are not merged; they make the method throw.
				if(possibleLists.stream().anyMatch(ListValue::isOpen))
					throw new IllegalStateException(); // TODO need to merge these!
				
				SchemaUtils.ListSizeResult sharedListSize = SchemaUtils.getSharedListSize(possibleLists);
				
				switch(sharedListSize) {
					// With a uniform size s, each index gets a column. For example, [1, "a"] and
					// [3, "b"] give the columns {1, 3} and {"a", "b"}, and each column is
					// tightened from TOP. The recursive calls receive this typer, but
					// tightenSingleTypeBounds copies it, so the state collected here survives.
					case SchemaUtils.Uniform(int s) when true -> {
						// An empty uniform size yields an empty closed list. Returning early is
						// harmless because lists are the last kind handled.
						if(s == 0) {
							determinedTypes.add(new ListValue(List.of(), false, null));
							return;
						}
						List<List<Constraint>> constraintsByIndex = new ArrayList<>();
						for(int fieldId = 0; fieldId < s; fieldId++) {
							List<Constraint> constraintsForField = new ArrayList<>();
							for(ListValue list : possibleLists)
								constraintsForField.add(list.value.get(fieldId).constraint());
							constraintsByIndex.add(constraintsForField);
						}
						
						List<ListValue.ListEntry> entries = new ArrayList<>();
						for(int fieldId = 0; fieldId < s; fieldId++) {
							entries.add(new ListValue.ListEntry(
								tightenSingleTypeBounds(id, this, new Constraint<>(new Constraint.TOP()), constraintsByIndex.get(fieldId)), null));
						}
						determinedTypes.add(new ListValue(entries, false, null));
					}
					case SchemaUtils.NotUniform() -> {
						// fully open
						List<Constraint> openListConstraints = new ArrayList<>();
						for(ListValue lv : possibleLists)
							for(ListValue.ListEntry lve : lv.value)
								openListConstraints.add(lve.constraint());
						ListValue.ListEntry openEntry = new ListValue.ListEntry(
							tightenSingleTypeBounds(id, this, new Constraint<>(new Constraint.TOP()), openListConstraints), null);
						determinedTypes.add(new ListValue(List.of(), true, openEntry));
					}
					// getSharedListSize found no usable size, so typing cannot continue and the
					// method throws.
					case SchemaUtils.NoResult() -> {
						// this list was never viable, something went wrong
						// either skip set analysis fails on collected identifiers
						// or there was more complex list analysis that didnt process correctly
						throw new IllegalStateException();
					}
				}
			}
		}
		
		/**
		 * Returns null when analysis is skipped. The first identifier set that contains every
		 * collected string wins at once as a reference. Otherwise the set with the highest share
		 * of matching strings is kept, and earlier sets win ties.
		 */
		protected ConstraintPredicate runSetAnalysis() {
			if(skipSetAnalysis)
				return null;
			float greatestLikelihood = 0;
			Map.Entry<String, Set<String>> mostLikelyIdSetEntry = null;
			for(Map.Entry<String, Set<String>> idSetEntry : identifierSets.entrySet()) {
				String idSetName = idSetEntry.getKey();
				Set<String> idSet = idSetEntry.getValue();
				// ultra-match the identifiers from this context
				if(idSet.containsAll(possibleStrings))
					return new DefinitionReference(idSetName);
				// Share of distinct collected strings found in this set. For example, 8 of 10
				// gives 0.8; possibleStrings is never empty here, because it is created only when
				// a string is added.
				float likelihood = (float)possibleStrings.stream().filter(idSet::contains).count() / (float)possibleStrings.size();
				if(mostLikelyIdSetEntry == null || likelihood > greatestLikelihood) {
					mostLikelyIdSetEntry = idSetEntry;
					greatestLikelihood = likelihood;
				}
			}
			if(greatestLikelihood > 0) {
				Set<String> possibleIdSet = mostLikelyIdSetEntry.getValue();
				// Only a share above 0.7 is promoted, with a warning listing the missing strings.
				// For example, 8 of 10 becomes a reference with 2 missing, while 7 of 10 is not
				// above 0.7 in float arithmetic and returns null.
				if(greatestLikelihood > .7) {
					// promote the match, we probably didnt catch something that later
					System.err.println(id + " has possible identifier mistake: " + mostLikelyIdSetEntry.getKey() + " (" +
						(int)(greatestLikelihood * 100) + "%)" + "\n- Missing items: " +
						(possibleStrings.stream().filter(s -> !possibleIdSet.contains(s)).collect(Collectors.joining(", "))));
					return new DefinitionReference(mostLikelyIdSetEntry.getKey());
				} else {
					return null;
				}
			}
			return null;
		}
	}
	
	// Concrete bases and string-pattern constraints are returned unchanged without looking at the
	// values. Otherwise the values run through a fresh copy of the typer, so a nested call made
	// from finishTyping cannot overwrite the caller's collected state.
	public static Constraint tightenSingleTypeBounds(String id, DataTyper typer, Constraint baseType, List<Constraint> values) {
		if(baseType.ctype().isConcrete())
			return baseType;
		if(baseType.ctype() instanceof Comparisons.StringPatternConstraint)
			return baseType;
		
		typer = typer.copy();
		typer.beginTyping(id, baseType);
		for(Constraint value : values)
			typer.addValue(value);
		typer.finishTyping();
		
		// now we know all our types have been tightened to the maximum, we just need to wrap them up
		if(typer.determinedTypes.isEmpty())
			throw new IllegalStateException();
		if(typer.determinedTypes.size() == 1) {
			// A single predicate is wrapped directly; several are each wrapped and joined in the
			// order finishTyping produced them.
			return new Constraint<>(typer.determinedTypes.getFirst());
		} else {
			// todo: need selector for constraints in a joined type. this probably produces more permissive types
			return new Constraint<>(
				new JoinedConstraint.JoinedTypesConstraint(typer.determinedTypes.stream().map(Constraint::new).toArray(Constraint[]::new)));
		}
	}
}
