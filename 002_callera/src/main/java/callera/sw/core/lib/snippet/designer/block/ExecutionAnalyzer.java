/*
 * Estimates, without running anything, what values a snippet's blocks can produce, and expresses
 * each result as a Constraint. determineValue turns a field into a constraint: literal text
 * becomes a number or string constant, arithmetic and string blocks combine the constraints of
 * their operands, and list and map reads look up the possible entries. A variable read searches
 * backward through earlier statements via readBackwardForEffect, readBlockForEffect,
 * readGroupForEffect and readIfElseChainForEffect, which report a Definite, Possible, Nothing or
 * NotDeterminable AnalysisResult. The snippet field is set by determineValue(Snippet, BlockPath)
 * or by readBackwardForEffect and is read by later steps, so one of those must run first. After
 * setRecordingResults(true), values and give-up reasons are stored per block path and trace lines
 * are printed, indented by recordingDepth; printRecordedResults and getNotDeterminableReason read
 * that store.
 */
package callera.sw.core.lib.snippet.designer.block;

import static java.util.Comparator.naturalOrder;
import static java.util.Objects.requireNonNull;
import static org.apache.commons.lang3.ArrayUtils.insert;
import static org.apache.commons.lang3.ArrayUtils.subarray;
import static callera.core.api.VerificationHelper.isInteger;
import static callera.core.lib.code.snippet.Snippet.getVarGetterTag;
import static callera.core.lib.code.snippet.Snippet.getVarSetterTag;
import static callera.core.log.AnsiHelper.toAnsiString;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.INT;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.NUMBER;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.OBJECT;
import static callera.sw.core.lib.snippet.designer.CodePrinter.printLineWithHighlight;
import static callera.sw.core.lib.snippet.designer.CodePrinter.printLinesWithAnnotations;
import static callera.sw.core.lib.snippet.designer.block.ExecutionAnalyzer.AnalysisDirection.BACKWARD;
import static callera.sw.core.lib.snippet.designer.block.ExecutionAnalyzer.AnalysisDirection.BACKWARD_OUT;
import static callera.sw.core.lib.snippet.designer.block.ExecutionAnalyzer.AnalysisResult.NOTHING;
import static callera.sw.core.lib.snippet.designer.block.ExecutionAnalyzer.AnalysisResult.NOT_DETERMINABLE;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

import callera.core.io.ConsolePrintStream;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes.CodeInput;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.gen.CodeElementList;
import callera.core.lib.code.gen.SpecialCodeElement.HashReplaceElement;
import callera.core.lib.code.gen.codemap.BasicCodeMap;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.io.ConstraintSupplier;
import callera.core.schema.io.IoContext;
import callera.core.schema.io.ValueFunctionParser;
import callera.core.schema.io.ValueParseException;
import callera.core.schema.io.ValuePos;
import callera.core.schema.io.ValueWriter;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Comparisons.ComparisonConstraint;
import callera.core.schema.model.constraints.Comparisons.GtConstraint;
import callera.core.schema.model.constraints.Comparisons.LtConstraint;
import callera.core.schema.model.constraints.Comparisons.StringPatternConstraint;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.Constraint.BOTTOM;
import callera.core.schema.model.constraints.Constraint.TOP;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.IndexedConstraintsValue;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.JoinedConstraint.JoinedTypesConstraint;
import callera.core.schema.model.constraints.JoinedConstraint.StringSetConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.constraints.TypeConstraints.FloatConstraint;
import callera.core.schema.model.constraints.TypeConstraints.FloatType;
import callera.core.schema.model.constraints.TypeConstraints.IntConstraint;
import callera.core.schema.model.constraints.TypeConstraints.IntegerType;
import callera.core.schema.model.constraints.TypeConstraints.NumericConstraint;
import callera.core.schema.model.functions.AsString;
import callera.core.schema.model.functions.ListByIndex;
import callera.core.schema.model.functions.RepeatingList;
import callera.core.schema.model.values.BoolValue;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.MapValue.MapEntry;
import callera.core.schema.model.values.NullValue;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.values.StructValue;
import callera.core.schema.model.values.StructValue.StructEntry;
import callera.sw.app.editors.snippet.designer.search.AttributeBlockPattern;
import callera.sw.core.lib.attribute.impl.BooleanAT;
import callera.sw.core.lib.attribute.impl.DropdownAT;
import callera.sw.core.lib.attribute.impl.IntAT;
import callera.sw.core.lib.attribute.impl.NumberAT;
import callera.sw.core.lib.game.GameAttribute;
import callera.sw.core.lib.snippet.designer.CodeLocation;
import callera.sw.core.lib.snippet.designer.CodePrinter.BlockAnnotation;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstCode;
import callera.sw.core.lib.snippet.designer.ast.AstElement;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.AstTraverser;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;

public class ExecutionAnalyzer
{
	/**
	 * Snippet under analysis; replaced on each call of determineValue(Snippet, BlockPath) or
	 * readBackwardForEffect, and read when printing annotations and when a variable getter looks
	 * up its variable.
	 */
	private Snippet snippet;
	
	/**
	 * Resolves constraints that refer to other values and is passed to every check call; protected
	 * so subclasses share it.
	 */
	protected EvaluationContext evaluationContext;
	
	/**
	 * When true, each block value from determineValue and each give-up message from
	 * notDeterminable is stored in recordedResults, and the read methods print trace lines.
	 */
	private boolean recordingResults = false;
	
	/**
	 * Indentation level of trace lines, three spaces per level; each read method raises it on
	 * entry and lowers it on every return path, so nested calls print one level deeper.
	 */
	private int recordingDepth = 0;
	
	/**
	 * Keyed by the path's node indices joined with '-', so path [0, 2, 1] gives "0-2-1"; a later
	 * result for the same path replaces the earlier one. Null while recording is off.
	 */
	private Map<String, RecordedResult> recordedResults;
	
	
	public ExecutionAnalyzer()
	{
		evaluationContext = new EvaluationContext();
	}
	
	
	/**
	 * Turning recording on starts an empty store and drops anything recorded before; turning it
	 * off discards the store, after which printRecordedResults prints nothing.
	 */
	public void setRecordingResults(boolean value)
	{
		this.recordingResults = value;
		if (value)
		{
			this.recordedResults = new HashMap<>();
		}
		else
		{
			this.recordedResults = null;
		}
	}
	
	/**
	 * One stored observation for a block path: either the constraint computed there or the message
	 * that explains why the analysis stopped there.
	 */
	public sealed interface RecordedResult permits RecordedConstraintResult, RecordedMessageResult
	{
		BlockPath path();
		CodeLocation loc();
	}
	
	public record RecordedConstraintResult(BlockPath path, CodeLocation loc, Constraint<?> value)
		implements RecordedResult {}
	
	public record RecordedMessageResult(BlockPath path, CodeLocation loc, String message) implements RecordedResult {}
	
	/**
	 * Prints the snippet with each recorded result shown for its block path: constraints are
	 * written as value text and messages as they are.
	 */
	public void printRecordedResults(ConsolePrintStream out, IoContext schemaIo)
	{
		if (!recordingResults) return;
		
		//the constraint types defined in this file need their own parsers to be printed
		IoContext amendedSchemaIo = addExecutionAnalysisContext(schemaIo);
		
		// The annotation list follows the HashMap's iteration order, not code order.
		List<BlockAnnotation> annotations = recordedResults.values()
			.stream()
			.map((RecordedResult r) -> new BlockAnnotation(r.path(), switch (r)
			{
				case RecordedConstraintResult cr -> ValueWriter.valueToString(cr.value.ctype(), amendedSchemaIo);
				case RecordedMessageResult mr -> mr.message;
			}))
			.toList();
		
		out.println(toAnsiString(printLinesWithAnnotations(snippet, annotations)));
	}
	
	/**
	 * Needs recording to be on, because it reads recordedResults directly. If several paths gave
	 * up, which one is returned depends on HashMap iteration order; null means none did.
	 */
	public RecordedMessageResult getNotDeterminableReason()
	{
		//a message result is only recorded when the analysis gave up, so it tells the reason
		for (RecordedResult result : recordedResults.values())
		{
			if (result instanceof RecordedMessageResult rmr) return rmr;
		}
		
		return null;
	}
	
	/**
	 * Builds a new IoContext from copies of the base lists, so the caller's context is left
	 * unchanged, and appends the function parsers for ConcatenatedString and Range; constraint
	 * suppliers are carried over as they are.
	 */
	private IoContext addExecutionAnalysisContext(IoContext baseContext)
	{
		List<ValueFunctionParser> vfp = new ArrayList<>(baseContext.functionParsers());
		List<ConstraintSupplier> cs = new ArrayList<>(baseContext.constraintSuppliers());
		
		vfp.add(new ConcatenatedString.ConcatenatedStringParser());
		vfp.add(new Range.RangeParser());
		
		return new IoContext(vfp, cs);
	}
	
	///CONSTRAINT FUNCTIONS
	
	private static ConstraintPredicate addStrings(Constraint<?> lhs, Constraint<?> rhs)
	{
		// Models string concatenation on constraints. Two known strings give one StringValue, e.g.
		// "ab" + 3 gives "ab3" once the int is turned into text; otherwise the result is a
		// ConcatenatedString. Null operands fail at once.
		requireNonNull(lhs); requireNonNull(rhs);
		
		//number constants are concatenated in their string form
		if (lhs.ctype() instanceof IntValue lhsInt)
		{
			lhs = new Constraint<>(new StringValue(String.valueOf(lhsInt.value)));
		}
		if (rhs.ctype() instanceof IntValue rhsInt)
		{
			rhs = new Constraint<>(new StringValue(String.valueOf(rhsInt.value)));
		}
		if (lhs.ctype() instanceof FloatValue lhsFloat)
		{
			lhs = new Constraint<>(new StringValue(String.valueOf(lhsFloat.value)));
		}
		if (rhs.ctype() instanceof FloatValue rhsFloat)
		{
			rhs = new Constraint<>(new StringValue(String.valueOf(rhsFloat.value)));
		}
		
		if (lhs.ctype() instanceof StringValue lhsString && rhs.ctype() instanceof StringValue rhsString)
		{
			return new StringValue(lhsString.value + rhsString.value);
		}
		
		// An operand that is already a concatenation contributes its parts, so chains stay flat
		// instead of nesting.
		List<Constraint<?>> leftParts = new ArrayList<>();
		if (lhs.ctype() instanceof ConcatenatedString lCat)
		{
			leftParts.addAll(lCat.parts);
		}
		else
		{
			leftParts.add(lhs);
		}
		
		List<Constraint<?>> rightParts = new ArrayList<>();
		if (rhs.ctype() instanceof ConcatenatedString rCat)
		{
			rightParts.addAll(rCat.parts);
		}
		else
		{
			rightParts.add(rhs);
		}
		
		//fuse the touching parts together, if both are plain strings
		if (leftParts.getLast().ctype() instanceof StringValue leftTail
			&& rightParts.getFirst().ctype() instanceof StringValue rightHead)
		{
			// Example: parts [X, "ab"] and ["cd", Y] become [X, "abcd", Y]. Each list holds at
			// least one part here, so getLast and getFirst always find an element.
			StringValue combiner = new StringValue(leftTail.value + rightHead.value);
			leftParts.removeLast();
			rightParts.removeFirst();
			leftParts.add(new Constraint<>(combiner));
		}
		
		//combined
		leftParts.addAll(rightParts);
		
		// List.copyOf gives the new constraint an unmodifiable part list.
		return new ConcatenatedString(List.copyOf(leftParts));
	}
	
	/**
	 * T is either BigDecimal (floats) or BigInteger (ints)
	 */
	private record ResultCombiner<T extends Number & Comparable<T>>(
		boolean ofFloats,
		BiFunction<T, T, T> combiner,
		BiFunction<T, T, T> combinerSwapped,
		Function<ConstraintPredicate, T> numberMapper,
		Function<T, ConstraintPredicate> resultMapper)
	{
		/**
		 * Exchanges the two operator functions, so that combiner(a, b) applies the operation with
		 * its operands reversed. applyCombiner uses this when only the right operand is a range;
		 * for subtraction, combiner(rangeBound, 10) then yields 10 - rangeBound.
		 */
		ResultCombiner<T> swap()
		{
			return new ResultCombiner<>(ofFloats, combinerSwapped, combiner, numberMapper, resultMapper);
		}
	}
	
	/**
	 * Reads a number predicate as a BigDecimal for float math; int constants are widened, and any
	 * other predicate counts as zero.
	 */
	private static final Function<ConstraintPredicate, BigDecimal> doubleExtractor =
		r -> r instanceof FloatValue floatValue
			? floatValue.value
			: r instanceof IntValue intValue
				? new BigDecimal(intValue.value)
				: BigDecimal.valueOf(0);
	
	/**
	 * Reads an int constant as a BigInteger; any other predicate, float constants included, counts
	 * as zero. singleNumbersBinop picks int math only when neither operand is of a float kind.
	 */
	private static final Function<ConstraintPredicate, BigInteger> integerExtractor =
		r -> r instanceof IntValue intValue
			? intValue.value
			: BigInteger.valueOf(0);
	
	/**
	 * Wraps a float operator pair, so results come back as FloatValue and derived ranges are
	 * marked as float ranges.
	 */
	private static ResultCombiner<BigDecimal> getDoubleCombiner(
		BinaryOperator<BigDecimal> operator,
		BinaryOperator<BigDecimal> swappedOperator)
	{
		return new ResultCombiner<>(true, operator, swappedOperator,
			doubleExtractor, FloatValue::new);
	}
	
	/**
	 * Int counterpart: results come back as IntValue and derived ranges are marked as int ranges.
	 */
	private static ResultCombiner<BigInteger> getIntegerCombiner(
		BinaryOperator<BigInteger> operator,
		BinaryOperator<BigInteger> swappedOperator)
	{
		return new ResultCombiner<>(false, operator, swappedOperator,
			integerExtractor, IntValue::new);
	}
	
	/**
	 * Pairs the float and the int variant of one operator; singleNumbersBinop chooses between them
	 * for each operand pair.
	 */
	private record BinopCombiner(
		ResultCombiner<BigDecimal> doubles,
		ResultCombiner<BigInteger> integers)
	{}
	
	/**
	 * Addition is commutative, so the swapped form is the same operator.
	 */
	private static final BinopCombiner binopAddition      = new BinopCombiner(
		getDoubleCombiner(BigDecimal::add, BigDecimal::add),
		getIntegerCombiner(BigInteger::add, BigInteger::add));
	
	/**
	 * The swapped form takes its arguments in reverse order: swapped(3, 10) = 10 - 3 = 7.
	 */
	private static final BinopCombiner binopSubtraction   = new BinopCombiner(
		getDoubleCombiner(BigDecimal::subtract, (d1, d2) -> d2.subtract(d1)),
		getIntegerCombiner(BigInteger::subtract, (d1, d2) -> d2.subtract(d1)));
	
	/**
	 * Multiplication gives the same product in either argument order, so the swapped lambda
	 * changes no result.
	 */
	private static final BinopCombiner binopMultiplication = new BinopCombiner(
		getDoubleCombiner(BigDecimal::multiply, (d1, d2) -> d2.multiply(d1)),
		getIntegerCombiner(BigInteger::multiply, (d1, d2) -> d2.multiply(d1)));
	
	/**
	 * Float division rounds to 16 significant digits (DECIMAL64), so 1/3 gives 0.3333333333333333
	 * instead of throwing for a non-terminating quotient; int division truncates toward zero, so
	 * 7/2 = 3. A zero divisor makes BigDecimal and BigInteger throw ArithmeticException, which
	 * nothing here catches.
	 */
	private static final BinopCombiner binopDivision       = new BinopCombiner(
		getDoubleCombiner((d1, d2) -> d1.divide(d2, MathContext.DECIMAL64), (d1, d2) -> d2.divide(d1, MathContext.DECIMAL64)),
		getIntegerCombiner(BigInteger::divide, (d1, d2) -> d2.divide(d1)));
	
	/**
	 * BigInteger.mod returns a non-negative result and throws ArithmeticException for a modulus of
	 * zero or less, so -7 mod 3 = 2; BigDecimal.remainder keeps the sign of the dividend, so -7.5
	 * rem 2 = -1.5.
	 */
	private static final BinopCombiner binopModulo        = new BinopCombiner(
		getDoubleCombiner(BigDecimal::remainder, (d1, d2) -> d2.remainder(d1)),
		getIntegerCombiner(BigInteger::mod, (d1, d2) -> d2.mod(d1)));
	
	/**
	 * Combines two ranges bound by bound: the two minima give the new minimum and the two maxima
	 * the new maximum, and a new bound is inclusive only if both source bounds are. Example with
	 * addition: [1, 3] + [10, 20) gives [11, 23). If any of the four bounds is missing, the result
	 * is unbounded, with the number kind of the combiner.
	 */
	private static <T extends Number & Comparable<T>> Range combineRangeRange(
		Range rangeOnLeft, Range rangeOnRight, ResultCombiner<T> combiner)
	{
		if (rangeOnLeft.min != null && rangeOnLeft.max != null && rangeOnRight.min != null && rangeOnRight.max != null)
		{
			//definite ranges
			//the bounds can be both integral and decimal numbers
			T range1Min = combiner.numberMapper.apply(rangeOnLeft.min.ctype().min().ctype());
			T range1Max = combiner.numberMapper.apply(rangeOnLeft.max.ctype().max().ctype());
			T range2Min = combiner.numberMapper.apply(rangeOnRight.min.ctype().min().ctype());
			T range2Max = combiner.numberMapper.apply(rangeOnRight.max.ctype().max().ctype());
			
			T newRangeMin = combiner.combiner.apply(range1Min, range2Min);
			T newRangeMax = combiner.combiner.apply(range1Max, range2Max);
			
			//wrap
			Constraint<GtConstraint> newMinAsConstraint = new Constraint<>(
				new GtConstraint(new Constraint<>(combiner.resultMapper.apply(newRangeMin)),
					rangeOnLeft.minInclusive() && rangeOnRight.minInclusive()));
			Constraint<LtConstraint> newMaxAsConstraint = new Constraint<>(
				new LtConstraint(new Constraint<>(combiner.resultMapper.apply(newRangeMax)),
					rangeOnLeft.maxInclusive() && rangeOnRight.maxInclusive()));
			
			return new Range(newMinAsConstraint, newMaxAsConstraint, combiner.ofFloats);
		}
		else
		{
			return new Range(null, null, combiner.ofFloats);
		}
	}
	
	/**
	 * The constant is applied to both bounds, and the range keeps its own inclusiveness. For
	 * example, [0, 5) + 2 gives [2, 7); bounds that come out reversed are swapped. A range missing
	 * either bound gives an unbounded range.
	 */
	private static <T extends Number & Comparable<T>> Range combineRangeSingle(
		Range rangeOnLeft, ConstraintPredicate resultOnRight, ResultCombiner<T> combiner)
	{
		if (rangeOnLeft.min != null && rangeOnLeft.max != null)
		{
			//definite ranges
			//the bounds can be both integral and decimal numbers
			T range1Min = combiner.numberMapper.apply(rangeOnLeft.min.ctype().min().ctype());
			T range1Max = combiner.numberMapper.apply(rangeOnLeft.max.ctype().max().ctype());
			// The single operand is read with the same mapper, so a non-number there counts as
			// zero.
			T resultValue = combiner.numberMapper.apply(resultOnRight);
			
			T newRangeMin = combiner.combiner.apply(range1Min, resultValue);
			T newRangeMax = combiner.combiner.apply(range1Max, resultValue);
			// An operator that reverses the order, such as a constant minus the range, swaps the
			// bounds: 10 - [0, 5) gives (5, 10].
			boolean reversed = newRangeMin.compareTo(newRangeMax) > 0;
			
			//wrap
			Constraint<GtConstraint> newMinAsConstraint = new Constraint<>(
				new GtConstraint(new Constraint<>(combiner.resultMapper.apply(reversed ? newRangeMax : newRangeMin)),
					reversed ? rangeOnLeft.maxInclusive() : rangeOnLeft.minInclusive()));
			// When the bounds are reversed, each end keeps the inclusiveness of the bound it came
			// from: [1, 3) * -2 gives -2 from the inclusive 1 and -6 from the exclusive 3, so the
			// result is (-6, -2].
			Constraint<LtConstraint> newMaxAsConstraint = new Constraint<>(
				new LtConstraint(new Constraint<>(combiner.resultMapper.apply(reversed ? newRangeMin : newRangeMax)),
					reversed ? rangeOnLeft.minInclusive() : rangeOnLeft.maxInclusive()));
			
			return new Range(newMinAsConstraint, newMaxAsConstraint, combiner.ofFloats);
		}
		else
		{
			return new Range(null, null, combiner.ofFloats);
		}
	}
	
	/**
	 * Combines two plain number values, e.g. ints 7 and 2 under division give IntValue 3; operands
	 * that are not number constants are read as zero by the mapper.
	 */
	private static <T extends Number & Comparable<T>> ConstraintPredicate combineSingleSingle(
		ConstraintPredicate resultOnLeft, ConstraintPredicate resultOnRight, ResultCombiner<T> combiner)
	{
		//definite values
		//the values can be both integral and decimal numbers
		T resultValue1 = combiner.numberMapper.apply(resultOnLeft);
		T resultValue2 = combiner.numberMapper.apply(resultOnRight);
		
		T combinedResult = combiner.combiner.apply(resultValue1, resultValue2);
		
		return combiner.resultMapper.apply(combinedResult);
	}
	
	/**
	 * Tries to find the number kind of the given constraint. If the kind can't be determined, ends up returning null.
	 * Possible return values are: {@link IntConstraint}, {@link FloatConstraint} or null
	 */
	private Class<? extends ConstraintPredicate> validateForNumberBinop(ConstraintPredicate result)
	{
		requireNonNull(result);
		
		switch (result)
		{
			case IntConstraint ignored -> {return IntConstraint.class;}
			case FloatConstraint ignored -> {return FloatConstraint.class;}
			// A range reports its own ofFloats flag without looking at its bounds.
			case Range r -> {return r.ofFloats ? FloatConstraint.class : IntConstraint.class;}
			case MetConstraint mc ->
			{
				//every part of the conjunction must be a number, a single float part makes it a float
				boolean hasFloats = false;
				for (Constraint<?> c : mc.constraints())
				{
					Class<? extends ConstraintPredicate> sub = validateForNumberBinop(c.ctype());
					// One part that is not a number rules out number math for the whole
					// conjunction.
					if (sub == null) return null;
					if (sub == FloatConstraint.class)
					{
						hasFloats = true;
					}
				}
				
				return hasFloats ? FloatConstraint.class : IntConstraint.class;
			}
			case ComparisonConstraint cc ->
			{
				//we have to check the other arg
				return validateForNumberBinop(cc.other().ctype());
			}
			// Any other predicate, such as a string or boolean value, is not a number operand.
			default ->
			{
				return null;
			}
		}
	}
	
	/**
	 * Dispatches on where the ranges are: range with range, range with a single value on either
	 * side, or two single values. When only the right side is a range, the range is passed first
	 * with a swapped combiner, so the operation keeps its operand order, e.g. 10 - [0, 5).
	 */
	private static Constraint<?> applyCombiner(Constraint<?> lhs, Constraint<?> rhs, ResultCombiner<?> combiner)
	{
		return new Constraint<>(switch (lhs.ctype())
		{
			case Range rangeOnLeft -> switch (rhs.ctype())
			{
				case Range rangeOnRight -> combineRangeRange(rangeOnLeft, rangeOnRight, combiner);
				default -> combineRangeSingle(rangeOnLeft, rhs.ctype(), combiner);
			};
			default -> switch (rhs.ctype())
			{
				case Range rangeOnRight -> combineRangeSingle(rangeOnRight, lhs.ctype(), combiner.swap());
				default -> combineSingleSingle(lhs.ctype(), rhs.ctype(), combiner);
			};
		});
	}
	
	/**
	 * Arithmetic entry point for the binop blocks. When either side is an or-join, each pair of
	 * alternatives is computed on its own: (1|2) * (3|4) yields 3, 4, 6 and 8, which are joined
	 * again. Duplicate results are kept, and the joined form is used even when there is only one
	 * pair.
	 */
	private Constraint<?> numbersBinop(Constraint<?> lhs, Constraint<?> rhs, BinopCombiner bc)
	{
		//if both operands are simple values, this process is a lot easier
		boolean simpleResult = !(lhs.ctype() instanceof JoinedConstraint) && !(rhs.ctype() instanceof JoinedConstraint);
		
		if (simpleResult)
		{
			return singleNumbersBinop(lhs, rhs, bc);
		}
		else
		{
			//if one of the args is an or-join, then every combination of the operands is calculated
			//and the results are joined again
			
			Constraint<?>[] left =
				lhs.ctype() instanceof JoinedConstraint leftJoined ? leftJoined.constraints() : new Constraint[] {lhs};
			
			Constraint<?>[] right =
				rhs.ctype() instanceof JoinedConstraint rightJoined ? rightJoined.constraints() : new Constraint[] {rhs};
			
			List<Constraint<?>> results = new ArrayList<>();
			
			boolean hasError = false;
			for (Constraint<?> onLeft : left)
			{
				for (Constraint<?> onRight : right)
				{
					Constraint<?> result = singleNumbersBinop(onLeft, onRight, bc);
					if (result.ctype() instanceof BOTTOM)
					{
						hasError = true;
					}
					else
					{
						results.add(result);
					}
				}
			}
			
			// Failed pairs are dropped, but one BOTTOM alternative is added, so the join still
			// shows that some pair could not be computed; if every pair failed, the result is
			// plain BOTTOM.
			if (hasError)
			{
				if (results.isEmpty())
				{
					return new Constraint<>(new BOTTOM());
				}
				else
				{
					results.add(new Constraint<>(new BOTTOM()));
				}
			}
			
			return new Constraint<>(new JoinedTypesConstraint(results.toArray(Constraint[]::new)));
		}
	}
	
	/**
	 * Checks that both operands are numbers and picks the kind of math: an int 3 and a float 1.5
	 * under addition use float math and give 4.5. An operand that fails the check makes the result
	 * BOTTOM.
	 */
	private Constraint<?> singleNumbersBinop(Constraint<?> lhs, Constraint<?> rhs, BinopCombiner bc)
	{
		Class<? extends ConstraintPredicate> leftClass = validateForNumberBinop(lhs.ctype());
		Class<? extends ConstraintPredicate> rightClass = validateForNumberBinop(rhs.ctype());
		
		if (leftClass != null && rightClass != null)
		{
			//we're OK for number math, which type of math will be done?
			//if either value is a float, we use float math, otherwise ints
			boolean isDouble = leftClass == FloatConstraint.class || rightClass == FloatConstraint.class;
			
			return applyCombiner(lhs, rhs, isDouble ? bc.doubles : bc.integers);
		}
		else
		{
			return new Constraint<>(new BOTTOM());
		}
	}
	
	/**
	 * Negates numbers and flips comparisons: a lower bound x > 3 becomes an upper bound x < -3
	 * with the same inclusiveness, and a range swaps its ends, so [0, 5) becomes (-5, 0]. A
	 * missing end stays missing on the opposite side. Conjunctions and joins negate each part,
	 * with joins rebuilt as JoinedTypesConstraint; any other predicate, such as a string, gives
	 * BOTTOM.
	 */
	private static Constraint<?> negate(Constraint<?> value)
	{
		return new Constraint<>(switch (value.ctype())
		{
			case IntValue ci -> new IntValue(ci.value.negate());
			case FloatValue cn -> new FloatValue(cn.value.negate());
			case GtConstraint gt -> new LtConstraint(negate(gt.min()), gt.inclusive());
			case LtConstraint lt -> new GtConstraint(negate(lt.max()), lt.inclusive());
			case Range r -> new Range(
				r.max == null ? null : (Constraint<GtConstraint>) negate(r.max),
				r.min == null ? null : (Constraint<LtConstraint>) negate(r.min),
				r.ofFloats);
			case MetConstraint mc -> new MetConstraint(Stream.of(mc.constraints()).map(ExecutionAnalyzer::negate).toArray(Constraint[]::new));
			case JoinedConstraint jc -> new JoinedTypesConstraint(
				Stream.of(jc.constraints()).map(ExecutionAnalyzer::negate).toArray(Constraint[]::new));
			default -> new BOTTOM();
		});
	}
	
	/**
	 * Truncates toward zero through intValue, so 4.9 gives 4 and -4.9 gives -4; values beyond the
	 * int range keep only their low 32 bits. A predicate that is neither a FloatValue nor an
	 * IntValue fails the cast with ClassCastException.
	 */
	public static int getConstantNumberAsInt(Constraint<?> result)
	{
		if (result.ctype() instanceof FloatValue cn)
		{
			return cn.value.intValue();
		}
		else
		{
			return ((IntValue) result.ctype()).value.intValue();
		}
	}
	
	/**
	 * Describes a string built from ordered parts, where a StringValue part is known text and any
	 * other part is the constraint of a piece whose text isn't fixed; addStrings builds it.
	 */
	public record ConcatenatedString(List<Constraint<?>> parts) implements ConstraintPredicate
	{
		/**
		 * Lets ValueWriter print a ConcatenatedString under the function name "cat", writing one
		 * entry per part in order; addExecutionAnalysisContext registers it.
		 */
		public static final class ConcatenatedStringParser implements ValueFunctionParser<ConcatenatedString>
		{
			public String name()
			{
				return "cat";
			}
			
			public Class<ConcatenatedString> constraintClass()
			{
				return ConcatenatedString.class;
			}
			
			@Override
			public ConcatenatedString read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException
			{
				throw new NotImplementedException();
			}
			
			@Override
			public List<? extends ClEntry> write(ConcatenatedString cat)
			{
				List<ClEntry> entries = new ArrayList<>();
				for (Constraint<?> c : cat.parts)
				{
					entries.add(ClEntry.of(c));
				}
				return entries;
			}
		}
		
		/**
		 * A ConcatenatedString only describes how a string is built, it never matches another constraint.
		 */
		public boolean check(ConstraintPredicate o, EvaluationContext ctx)
		{
			return false;
		}
	}
	
	/**
	 * Numeric interval with an optional lower bound (GtConstraint) and an optional upper bound
	 * (LtConstraint); a null bound leaves that side open, and ofFloats tells whether the values
	 * are floats or ints. It is built by the combine helpers, negate, loopindex and getRange.
	 */
	public record Range(
		Constraint<GtConstraint> min,
		Constraint<LtConstraint> max,
		boolean ofFloats)
		implements ConstraintPredicate
	{
		/**
		 * Lets ValueWriter print a Range as "range"; a range with neither bound is written as the
		 * bare int or float type, otherwise as the bounds it has.
		 */
		public static final class RangeParser implements ValueFunctionParser<Range>
		{
			public String name()
			{
				return "range";
			}
			
			public Class<Range> constraintClass()
			{
				return Range.class;
			}
			
			@Override
			public Range read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException
			{
				throw new NotImplementedException();
			}
			
			@Override
			public List<? extends ClEntry> write(Range r)
			{
				List<ClEntry> entries = new ArrayList<>();
				if (r.min == null && r.max == null)
				{
					entries.add(ClEntry.of(new Constraint<>(r.ofFloats
						? new FloatType()
						: new IntegerType())));
				}
				else
				{
					if (r.min != null)
					{
						entries.add(ClEntry.of(r.min));
					}
					if (r.max != null)
					{
						entries.add(ClEntry.of(r.max));
					}
				}
				return entries;
			}
		}
		
		/**
		 * A value matches when every present bound accepts it; with no bounds, any value matches.
		 */
		public boolean check(ConstraintPredicate o, EvaluationContext ctx)
		{
			return
				(min == null || min.check(o, ctx))
				&& (max == null || max.check(o, ctx));
		}
		
		/**
		 * minNumber and maxNumber give the number constraint of the bound, or null when that side
		 * is open.
		 */
		public Constraint<?> minNumber()
		{
			return min == null ? null : min.ctype().other();
		}
		
		/**
		 * An open side reports inclusive, which keeps getIntRange from moving Integer.MIN_VALUE or
		 * Integer.MAX_VALUE by one and overflowing.
		 */
		public boolean minInclusive()
		{
			return min == null || min.ctype().inclusive();
		}
		
		public Constraint<?> maxNumber()
		{
			return max == null ? null : max.ctype().max();
		}
		
		public boolean maxInclusive()
		{
			return max == null || max.ctype().inclusive();
		}
	}
	
	///DETERMINING VALUES
	
	public Constraint<?> determineValue(Snippet snippet, BlockPath blockPath)
	{
		// Public entry point: the snippet must be stored first, because variable reads and
		// recording consult this.snippet.
		this.snippet = snippet;
		return determineValue(blockPath);
	}
	
	/**
	 * Evaluates the field at the end of valuePath. Literal code text is parsed by the declared
	 * type of the field, a field holding a block is evaluated by determineBlockValue, and anything
	 * else gives BOTTOM.
	 */
	protected Constraint<?> determineValue(BlockPath valuePath)
	{
		if (valuePath.lastNode() instanceof AstFieldValue fieldValue)
		{
			if (fieldValue.getInputType() == CodeInput.class)
			{
				//Determine whether this is an INT, NUMBER or STRING constant
				if (valuePath.parentOfLastNode() instanceof AstBlock parentBlock)
				{
					AttributeType type = parentBlock.def.fields[valuePath.lastIndex()];
					
					//the original text of the value is kept alongside the parsed number
					String value = (String) fieldValue.getInputValue();
					
					// Text in an INT, NUMBER or OBJECT field becomes a number when it parses: "42"
					// gives IntValue 42, "4.5" gives FloatValue 4.5, and "abc" makes BigDecimal
					// throw NumberFormatException and stays a StringValue. In any other field,
					// even "42" stays text.
					boolean canBeNumberConstant =
						type == INT
							|| type == NUMBER
							|| type == OBJECT;
					
					if (canBeNumberConstant)
					{
						if (isInteger(value))
						{
							return new Constraint<>(new IntValue(value, new BigInteger(value)));
						}
						else
						{
							try
							{
								return new Constraint<>(new FloatValue(value, new BigDecimal(value)));
							}
							catch (NumberFormatException e)
							{
								return new Constraint<>(new StringValue(value));
							}
						}
					}
					else
					{
						return new Constraint<>(new StringValue(value));
					}
				}
				else
				{
					//a code input without a parent block is not a valid value
					return new Constraint<>(new BOTTOM());
				}
			}
			else
			{
				if (fieldValue.getInputValue() instanceof AstBlock block)
				{
					//block value
					if (recordingResults)
					{
						// The key is taken first and the value stored after it is computed, so
						// values nested inside this block are stored before this one.
						String key = StringUtils.join(valuePath.ref().indices, '-');
						Constraint<?> value = determineBlockValue(valuePath, block);
						CodeLocation loc = CodeLocation.from(this.snippet, valuePath);
						this.recordedResults.put(key, new RecordedConstraintResult(valuePath, loc, value));
						return value;
					}
					else
					{
						return determineBlockValue(valuePath, block);
					}
				}
				else
				{
					//empty or invalid field
					return new Constraint<>(new BOTTOM());
				}
			}
		}
		else
		{
			return new Constraint<>(new BOTTOM());
		}
	}
	
	/**
	 * Evaluates one block by its tag. Most tags return from the switch; a loopindex with no
	 * enclosing repeat and any unmatched tag go on to the attribute-schema check and then to the
	 * variable-read search, and every other case gives BOTTOM.
	 */
	protected Constraint<?> determineBlockValue(BlockPath valuePath, AstBlock block)
	{
		switch (block.def.tag)
		{
			case "true" ->
			{
				return new Constraint<>(new BoolValue(true));
			}
			case "false" ->
			{
				return new Constraint<>(new BoolValue(false));
			}
			case "null" ->
			{
				return new Constraint<>(new NullValue());
			}
			// create-list yields a list constraint with no entries.
			case "create-list" ->
			{
				return new Constraint<>(new ListValue(List.of(),
					false,
					null));
			}
			// Field 0 is the left operand and field 1 the right; both go through determineValue,
			// so nested blocks are evaluated and recorded too.
			case "plus" -> //as binop
			{
				Constraint<?> lhs = determineValue(valuePath.appendIndex(0));
				Constraint<?> rhs = determineValue(valuePath.appendIndex(1));
				return numbersBinop(lhs, rhs, binopAddition);
			}
			case "minus" -> //as binop
			{
				Constraint<?> lhs = determineValue(valuePath.appendIndex(0));
				Constraint<?> rhs = determineValue(valuePath.appendIndex(1));
				return numbersBinop(lhs, rhs, binopSubtraction);
			}
			case "times" -> //as binop
			{
				Constraint<?> lhs = determineValue(valuePath.appendIndex(0));
				Constraint<?> rhs = determineValue(valuePath.appendIndex(1));
				return numbersBinop(lhs, rhs, binopMultiplication);
			}
			case "div" -> //as binop
			{
				Constraint<?> lhs = determineValue(valuePath.appendIndex(0));
				Constraint<?> rhs = determineValue(valuePath.appendIndex(1));
				return numbersBinop(lhs, rhs, binopDivision);
			}
			case "neg" -> //unop
			{
				Constraint<?> operand = determineValue(valuePath.appendIndex(0));
				return negate(operand);
			}
			case "mod" -> //binop
			{
				Constraint<?> lhs = determineValue(valuePath.appendIndex(0));
				Constraint<?> rhs = determineValue(valuePath.appendIndex(1));
				return numbersBinop(lhs, rhs, binopModulo);
			}
			case "loopindex" ->
			{
				//get repeat amount block, and within that loop, the current index is [0, maxIndex)
				for (int valuePathIndex = valuePath.length() - 1; valuePathIndex >= 0; valuePathIndex--)
				{
					// Walking from the innermost node outward means the nearest enclosing repeat
					// decides the range.
					AstElement element = valuePath.node(valuePathIndex);
					if (element instanceof AstBlock)
					{
						AstBlock ancestorBlock = (AstBlock) element;
						if (ancestorBlock.def.tag.equals("repeat"))
						{
							BlockPath repeatBlockPath = valuePath.getPathUntilNode(valuePathIndex);
							Constraint<?> repeatTimes = determineValue(repeatBlockPath.appendIndex(0));
							
							IntValue minValue = new IntValue(BigInteger.ZERO);
							// The repeat count in field 0 sets the exclusive upper end: a count of
							// 3 gives [0, 3), a float 3.7 is truncated to 3, and a count known
							// only as a range uses its max bound as an int, so a count in [2, 10)
							// gives [0, 10). Any other count gives BOTTOM.
							IntValue maxValueExclusive = switch (repeatTimes.ctype())
							{
								case FloatValue cn ->
									cn.value == null ? null : new IntValue(cn.value.toBigInteger());
								case IntValue ci -> ci;
								case Range rr -> rr.max == null ? null
									: new IntValue(BigInteger.valueOf(getConstantNumberAsInt(rr.maxNumber())));
								default -> null;
							};
							
							if (maxValueExclusive == null)
							{
								return new Constraint<>(new BOTTOM());
							}
							else
							{
								return new Constraint<>(new Range(
									new Constraint<>(new GtConstraint(new Constraint<>(minValue), true)),
									new Constraint<>(new LtConstraint(new Constraint<>(maxValueExclusive), false)),
									false));
							}
						}
					}
				}
				// No repeat block encloses this one, so evaluation continues after the switch.
				break;
			}
			case "key-value" ->
			{
				// A literal key in field 1 arrives as AstCode text; otherwise field 1 is an
				// expression, and the key is evaluated further below.
				String constantInput = block.getField(1) instanceof AstCode c ? c.val : null;
				
				Constraint<?> fromMap = determineValue(valuePath.appendIndex(0));
				
				//a constant key is looked up directly in the map or struct
				if (constantInput != null)
				{
					// With a literal key, the first entry whose key predicate accepts the text
					// wins, so entry order matters when several keys match; a struct needs an
					// exact name match. A missing key gives NullValue, and anything that is
					// neither a map nor a struct gives BOTTOM.
					switch (evaluationContext.resolve(fromMap).ctype())
					{
						case MapValue cm ->
						{
							StringValue checkValue = new StringValue(constantInput);
							
							for (MapEntry entry : cm.value)
							{
								if (entry.key().check(checkValue, evaluationContext))
								{
									return entry.constraint();
								}
							}
							//no match, when there's no open entry, then the instruction value is null
							if (cm.isOpen() && cm.getOpenEntry().key().check(checkValue, evaluationContext))
							{
								return cm.getOpenEntry().constraint();
							}
							else
							{
								return new Constraint<>(new NullValue());
							}
						}
						case StructValue sv ->
						{
							for (StructEntry entry : sv.value)
							{
								if (entry.key().equals(constantInput))
								{
									return entry.value();
								}
							}
							return new Constraint<>(new NullValue());
						}
						default ->
						{
							return new Constraint<>(new BOTTOM());
						}
					}
				}
				else
				{
					if (recordingResults)
					{
						int i = 0;
					}
					
					switch (evaluationContext.resolve(fromMap).ctype())
					{
						case MapValue cm ->
						{
							if (cm.value.isEmpty() && cm.isOpen())
							{
								//we know nothing about the map, other than that it's an "empty open map".
								return cm.getOpenEntry().constraint();
							}
							
							//keys can be nontrivial expressions
							//gather the values of all entries whose key may match
							Constraint<?> key = determineValue(valuePath.appendIndex(1));
							
							// Any entry whose key predicate accepts the evaluated key may be the
							// one read, so their values are joined: none gives BOTTOM, and a
							// single one is returned as it is.
							HashSet<Constraint<?>> possibleResults = new HashSet<>();
							
							for (MapEntry entry : cm.value)
							{
								if (entry.key().check(key, evaluationContext))
								{
									possibleResults.add(entry.value());
								}
							}
							if (cm.isOpen() && cm.getOpenEntry().key().check(key, evaluationContext))
							{
								possibleResults.add(cm.getOpenEntry().value());
							}
							return join(possibleResults);
						}
						default ->
						{
							return new Constraint<>(new BOTTOM());
						}
					}
				}
			}
			case "get-item" ->
			{
				//get-item is a list access instruction
				//handled index values are:
				//-a constant
				//-a range
				//-a join of a few constants
	
				Constraint<?> list = evaluationContext.resolve(determineValue(valuePath.appendIndex(0)));
				// List and index are both resolved before matching. The index is tried in this
				// order: as a single number, as a bounded int range, and as a join of numbers; an
				// open empty list answers any index with its open entry.
				Constraint<?> index = evaluationContext.resolve(determineValue(valuePath.appendIndex(1)));
				
				if (recordingResults)
				{
					int i = 0;
				}
				
				// A float index is truncated, so 2.9 reads entry 2. For a single index, the list
				// must hold a value there, otherwise the result is BOTTOM.
				Integer intCasted = getIntCasted(index);
				if (intCasted instanceof Integer)
				{
					final Integer listIndex = intCasted;
					
					//number constant or resolved to number constant
					switch (list.ctype())
					{
						case IndexedConstraintsValue cm when cm.hasValueAt(listIndex) ->
						{
							return cm.get(listIndex).constraint();
						}
						default ->
						{
							return new Constraint<>(new BOTTOM());
						}
					}
				}
				
				Range range = getRange(index);
				if (range instanceof Range)
				{
					Range range1 = range;
					// Converts to inclusive int ends: the index of a loop with 3 repetitions,
					// range [0, 3), becomes 0..2, and the loops below read indices 0, 1 and 2.
					IntRange intRange = getIntRange(range1);
					if (intRange instanceof IntRange)
					{
						IntRange intRange1 = intRange;
						//has definite boundaries?
						if (intRange1.hasMin && intRange1.hasMax)
						{
							//read every index in the range, but give up on large ranges
							if (intRange1.max - intRange1.min < 500)
							{
								// Ranges with an open side, or 500 or more wide, fall through to
								// the later strategies.
								int rangeMin = intRange1.min;
								int rangeMax = intRange1.max;
								
								switch (list.ctype())
								{
									case IndexedConstraintsValue cm ->
									{
										HashSet<Constraint<?>> possibleResults = new HashSet<>();
										
										switch (cm)
										{
											case ListValue lv ->
											{
												for (int possibleIndex = rangeMin; possibleIndex <= rangeMax; possibleIndex++)
												{
													if (lv.hasValueAt(possibleIndex))
													{
														possibleResults.add(lv.get(possibleIndex).constraint());
													}
												}
											}
											case RepeatingList rl ->
											{
												//the values repeat every cycle, so each index within the cycle
												//only needs to be read once
												boolean[] acceptedItems = new boolean[rl.cycleSize()];
												for (int possibleIndex = rangeMin; possibleIndex <= rangeMax; possibleIndex++)
												{
													// With a cycle of 2, indices 0 to 5 read only
													// positions 0 and 1; the rest are skipped as already
													// seen.
													int inCycleIndex = possibleIndex % rl.cycleSize();
													if (acceptedItems[inCycleIndex])
													{
														continue;
													}
													acceptedItems[inCycleIndex] = true;
													
													possibleResults.add(rl.get(possibleIndex).constraint());
												}
											}
											case ListByIndex lbi ->
											{
												//an entry may cover several indices, once an entry is read
												//its other indices don't need to be checked again
												boolean[] acceptedItems = new boolean[lbi.size()];
												for (int possibleIndex = rangeMin; possibleIndex <= rangeMax; possibleIndex++)
												{
													// Example: an entry covering indices 1, 2 and 3 is
													// read at index 1 and marks all three, so 2 and 3
													// are skipped. parsed() is used as the list of
													// indices the entry covers.
													if (!lbi.hasValueAt(possibleIndex))
													{
														continue;
													}
													if (acceptedItems[possibleIndex])
													{
														continue;
													}
													//mark all related indices
													for (int relatedIndex : (List<Integer>) (List) lbi.get(possibleIndex).parsed())
													{
														acceptedItems[relatedIndex] = true;
													}
													
													possibleResults.add(lbi.get(possibleIndex).constraint());
												}
											}
											default ->
											{
												return new Constraint<>(new BOTTOM());
											}
										}
										
										return join(possibleResults);
									}
									default ->
									{
										return new Constraint<>(new BOTTOM());
									}
								}
							}
						}
					}
				}
				
				
				//for an open empty list, any index gives the open value entry
				switch (list.ctype())
				{
					// Reached when the index is neither a number nor a small bounded range: an
					// open list with no fixed entries gives its open entry for any index.
					case ListValue lv when lv.isOpen() && lv.value.isEmpty() ->
					{
						return lv.getOpenEntry().constraint();
					}
					default ->
					{
					}
				}
				
				//maybe index can be resolved to few set values
				//search all possible keys
				switch (index.ctype())
				{
					case JoinedConstraint jc ->
					{
						// Each alternative of a joined index is truncated to an int; an
						// alternative that is not a number adds BOTTOM to the result instead of
						// failing the whole lookup.
						List<Integer> possibleIntIndices = new ArrayList<>();
						boolean hasError = false;
						for (Constraint<?> c : jc.constraints())
						{
							switch (c.ctype())
							{
								case IntValue iv -> possibleIntIndices.add(iv.value.intValue());
								case FloatValue fv -> possibleIntIndices.add(fv.value.intValue());
								default ->
								{
									//not a number, the result may be invalid
									hasError = true;
								}
							}
						}
						
						// Sorting fixes only the visiting order; results are collected in an
						// unordered set.
						possibleIntIndices.sort(naturalOrder());
						
						switch (list.ctype())
						{
							case IndexedConstraintsValue cm ->
							{
								HashSet<Constraint<?>> possibleResults = new HashSet<>();
								
								switch (cm)
								{
									case ListValue lv ->
									{
										// Indices with no value in a plain list are skipped
										// without adding BOTTOM, unlike in the single-index case.
										for (int possibleIndex : possibleIntIndices)
										{
											if (lv.hasValueAt(possibleIndex))
											{
												possibleResults.add(lv.get(possibleIndex).constraint());
											}
										}
									}
									case RepeatingList rl ->
									{
										//the values repeat every cycle, so each index within the cycle
										//only needs to be read once
										boolean[] acceptedItems = new boolean[rl.cycleSize()];
										for (int possibleIndex : possibleIntIndices)
										{
											int inCycleIndex = possibleIndex % rl.cycleSize();
											if (acceptedItems[inCycleIndex])
											{
												continue;
											}
											acceptedItems[inCycleIndex] = true;
											
											possibleResults.add(rl.get(possibleIndex).constraint());
										}
									}
									case ListByIndex lbi ->
									{
										//an entry may cover several indices, once an entry is read
										//its other indices don't need to be checked again
										boolean[] acceptedItems = new boolean[lbi.size()];
										for (int possibleIndex : possibleIntIndices)
										{
											if (!lbi.hasValueAt(possibleIndex))
											{
												continue;
											}
											if (acceptedItems[possibleIndex])
											{
												continue;
											}
											//mark all related indices
											for (int relatedIndex : (List<Integer>) (List) lbi.get(possibleIndex).parsed())
											{
												acceptedItems[relatedIndex] = true;
											}
											
											possibleResults.add(lbi.get(possibleIndex).constraint());
										}
									}
									default ->
									{
										return new Constraint<>(new BOTTOM());
									}
								}
								
								if (hasError)
								{
									possibleResults.add(new Constraint<>(new BOTTOM()));
								}
								
								return join(possibleResults);
							}
							default ->
							{
								return new Constraint<>(new BOTTOM());
							}
						}
					}
					default ->
					{
					}
				}
				
				//try once more with the list resolved
				list = evaluationContext.resolve(list);
				// The already resolved list is resolved again and checked once more for an open
				// empty list; every other case ends in BOTTOM.
				switch (list.ctype())
				{
					case ListValue lv when lv.isOpen() && lv.value.isEmpty() ->
					{
						return lv.getOpenEntry().constraint();
					}
					default ->
					{
						return new Constraint<>(new BOTTOM());
					}
				}
			}
			case "str-combine" ->
			{
				// Both sides are evaluated first, so their nested blocks are recorded, and are
				// then combined by addStrings.
				Constraint<?> lhs = determineValue(valuePath.appendIndex(0));
				Constraint<?> rhs = determineValue(valuePath.appendIndex(1));
				
				return new Constraint<>(addStrings(lhs, rhs));
			}
			case "tostring" ->
			{
				//constant text in the first field is used directly
				String s = block.getField(0).asCode();
				// When asCode yields no String, field 0 is evaluated as an expression instead.
				if (s instanceof String)
				{
					String simpleNumberToText = s;
					return new Constraint<>(new StringValue(simpleNumberToText));
				}
				else
				{
					Constraint<?> toCast = determineValue(valuePath.appendIndex(0));
					
					//string-like values stay as they are, everything else is wrapped in AsString
					switch (evaluationContext.resolve(toCast).ctype())
					{
						// The check uses the resolved form, but the unresolved constraint is what
						// gets returned or wrapped.
						case StringValue a -> {return toCast;}
						case StringPatternConstraint b -> {return toCast;}
						case AsString c -> {return toCast;}
						case StringSetConstraint d -> {return toCast;}
						case JoinedTypesConstraint join ->
						{
							for (Constraint<?> c : join.constraints())
							{
								var resolved = evaluationContext.resolve(c).ctype();
								var isStringish =
									switch (resolved)
									{
										case StringValue stringValue -> true;
										case StringPatternConstraint stringPattern -> true;
										case AsString asString -> true;
										case StringSetConstraint stringSet -> true;
										default -> false;
									};
								//one part that isn't a string makes the whole join non-string
								if (!isStringish)
								{
									return new Constraint<>(new AsString((Constraint) toCast));
								}
							}
							return toCast;
						}
						default ->
						{
							return new Constraint<>(new AsString((Constraint) toCast));
						}
					}
				}
			}
		}
		
		// getAttributeSchema returns null in this class, so this branch applies only when a
		// subclass supplies a schema, which then becomes the result whether it is a join or not.
		if (block.def.isAttributeBlock())
		{
			//get attribute schema of this block
			Constraint<?> attrSchema = getAttributeSchema(valuePath, block);
			if (attrSchema != null)
			{
				switch (attrSchema.ctype())
				{
					case JoinedConstraint join ->
					{
						return attrSchema;
					}
					default ->
					{
						return attrSchema;
					}
				}
			}
		}
		
		// A getter block reads a variable: the variable id is parsed from the fourth
		// dash-separated part of the tag, and its value comes from a backward search for
		// assignments, starting at this block.
		if (block.isAttributeBlock() && block.def.tag.startsWith("get-"))
		{
			int varID = Integer.parseInt(block.def.tag.split("-")[3]);
			Variable var = snippet.getVariables().get(varID);
			
			//find the last assignment of the variable before this block
			String setterTag = "set-" + block.def.tag.substring(4);
			new HashSet<>();
			new AttributeBlockPattern(snippet, var, true, false);
			new ArrayList<>();
			AstTraverser at = new AstTraverser(snippet, valuePath);
			AnalysisResult result = readBackwardForEffect(at, snippet, new VariableSet(snippet, var));
			// Only a Definite search result is used. Nothing, meaning no assignment was found
			// before this read, gives BOTTOM; Possible or NotDeterminable results are printed to
			// standard output and also give BOTTOM.
			return switch (result)
			{
				case Definite(Constraint<?> definiteResult) ->
				{
					yield definiteResult;
				}
				case Nothing nothing ->
				{
					yield new Constraint<>(new BOTTOM());
				}
				default ->
				{
					System.out.println(result);
					yield new Constraint<>(new BOTTOM());
				}
			};
		}
		else
		{
			//something else
			return new Constraint<>(new BOTTOM());
		}
	}
	
	/**
	 * Returns the schema of the attribute read by the given block, or null if it is not known.
	 */
	protected Constraint<?> getAttributeSchema(BlockPath valuePath, AstBlock block)
	{
		// No schema is known here; a subclass can override this, so that attribute blocks evaluate
		// to their schema.
		return null;
	}
	
	/**
	 * Collapses a set of alternatives: an empty set gives BOTTOM, a single element is returned as
	 * it is, and two or more become a JoinedTypesConstraint. HashSet membership has already merged
	 * equal alternatives.
	 */
	private Constraint<?> join(Set<Constraint<?>> possibleResults)
	{
		if (possibleResults.size() == 1)
		{
			return possibleResults.iterator().next();
		}
		
		return possibleResults.isEmpty()
			? new Constraint<>(new BOTTOM())
			: new Constraint<>(new JoinedTypesConstraint(possibleResults.toArray(Constraint[]::new)));
	}
	
	///RANGES
	
	private Integer getIntCasted(Constraint<?> result)
	{
		// Only constant numbers give an index, truncated toward zero; any other predicate gives
		// null, which the caller's instanceof test rejects.
		if (result.ctype() instanceof IntValue iv)
		{
			return iv.value.intValue();
		}
		else if (result.ctype() instanceof FloatValue fv)
		{
			return fv.value.intValue();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Inclusive int bounds derived by getIntRange; when hasMin or hasMax is false, the matching
	 * value is Integer.MIN_VALUE or Integer.MAX_VALUE.
	 */
	public record IntRange(boolean hasMin, int min, boolean hasMax, int max)
	{
	}
	
	/**
	 * Exclusive int bounds move inward by one: (2, 7) becomes min 3, max 6. A float min is
	 * truncated and kept, so an exclusive 2.5 gives 2; a float max is truncated and still moves
	 * down when exclusive, so an exclusive 6.5 gives 5. Bounds must hold an IntValue or
	 * FloatValue, because getConstantNumberAsInt casts them.
	 */
	public static IntRange getIntRange(Range range)
	{
		//a float lower bound is truncated to an int, and then treated as inclusive;
		//a missing bound becomes the smallest or largest int
		boolean forceMinInclusive = range.min != null
			&& range.min.ctype().min().ctype() instanceof FloatValue;

		int low = range.min == null
			? Integer.MIN_VALUE
			: getConstantNumberAsInt(range.min.ctype().min());
		
		int high = range.max == null
			? Integer.MAX_VALUE
			: getConstantNumberAsInt(range.max.ctype().max());
		
		return new IntRange(
			range.min != null,
			low + ((forceMinInclusive || range.minInclusive()) ? 0 : 1),
			range.max != null,
			high + (range.maxInclusive() ? 0 : -1));
	}
	
	private Range getRange(Constraint<?> result)
	{
		// Turns an index constraint into a Range, or gives null when it can't be read as one. The
		// input is resolved first, and a Range is returned as it is.
		result = evaluationContext.resolve(result);
		
		if (result.ctype() instanceof Range r)
		{
			return r;
		}
		
		Constraint<GtConstraint> lowBound = null;
		Constraint<LtConstraint> highBound = null;
		boolean isFloatRange = false;
		
		switch (result.ctype())
		{
			case MetConstraint mc ->
			{
				// A conjunction gathers bounds from its parts. On each side, a later bound
				// replaces the held one when the held bound's check accepts it. A concrete number
				// n sets both ends to n inclusive, or gives null if a held bound rejects it; TOP
				// parts are skipped, and any unhandled part means no range.
				for (Constraint<?> c : mc.constraints())
				{
					switch (c.ctype())
					{
						case GtConstraint gt ->
						{
							if (lowBound == null || lowBound.check(gt, evaluationContext))
							{
								lowBound = (Constraint<GtConstraint>) c;
							}
							if (!isFloatRange && gt.min().ctype() instanceof FloatValue)
							{
								isFloatRange = true;
							}
						}
						case LtConstraint lt ->
						{
							if (highBound == null || highBound.check(lt, evaluationContext))
							{
								highBound = (Constraint<LtConstraint>) c;
							}
							if (!isFloatRange && lt.max().ctype() instanceof FloatValue)
							{
								isFloatRange = true;
							}
						}
						case Range r1 ->
						{
							//min to min
							if (lowBound == null
								|| r1.min != null && lowBound.check(r1.min, evaluationContext))
							{
								lowBound = r1.min;
							}
							//max to max
							if (highBound == null
								|| r1.max != null && highBound.check(r1.max, evaluationContext))
							{
								highBound = r1.max;
							}
							if (r1.ofFloats)
							{
								isFloatRange = true;
							}
						}
						case NumericConstraint nc ->
						{
							//a concrete number bounds the range on both sides
							if (nc.isConcrete())
							{
								if (lowBound == null || lowBound.check(nc, evaluationContext))
								{
									lowBound = new Constraint<GtConstraint>(
										new GtConstraint((Constraint) c, true));
								}
								else
								{
									return null;
								}
								
								if (highBound == null || highBound.check(nc, evaluationContext))
								{
									highBound = new Constraint<LtConstraint>(
										new LtConstraint((Constraint) c, true));
								}
								else
								{
									return null;
								}
							}
							
							isFloatRange = nc instanceof FloatConstraint;
						}
						case TOP top ->
						{
							continue;
						}
						default ->
						{
							return null;
						}
					}
				}
			}
			// A lone comparison gives a half-open range, a concrete number n gives [n, n], a
			// number type that is not concrete gives an unbounded range of its kind, and TOP gives
			// an unbounded float range.
			case GtConstraint gt ->
			{
				lowBound = (Constraint<GtConstraint>) result;
				isFloatRange = gt.min().ctype() instanceof FloatConstraint;
			}
			case LtConstraint lt ->
			{
				highBound = (Constraint<LtConstraint>) result;
				isFloatRange = lt.max().ctype() instanceof FloatConstraint;
			}
			case NumericConstraint nc ->
			{
				if (nc.isConcrete())
				{
					lowBound = new Constraint<GtConstraint>(
						new GtConstraint((Constraint) result, true));
					highBound = new Constraint<LtConstraint>(
						new LtConstraint((Constraint) result, true));
				}
				
				isFloatRange = nc instanceof FloatConstraint;
			}
			case TOP top ->
			{
				isFloatRange = true;
			}
			default ->
			{
				return null;
			}
		}
		
		return new Range(lowBound, highBound, isFloatRange);
	}

    /**
     * Outcome of searching code for an effect. NotDeterminable means something may change the
     * value in a way that can't be followed, so the search stops; Nothing means the searched code
     * does not set it; Possible means some paths set it to the held constraint; Definite means the
     * search found a set that every path passes.
     */
    public sealed interface AnalysisResult permits NotDeterminable, Nothing, Possible, Definite
    {
        /**
         * Shared instances of the two results that carry no data.
         */
        NotDeterminable NOT_DETERMINABLE = new NotDeterminable();
		Nothing NOTHING = new Nothing();
	}

	public record NotDeterminable() implements AnalysisResult {}

	public record Nothing() implements AnalysisResult {}

	public record Possible(Constraint<?> result) implements AnalysisResult {}

	public record Definite(Constraint<?> result) implements AnalysisResult {}
	
	/**
	 * Prints a trace line indented three spaces per recordingDepth level, followed by the message,
	 * the line number and the highlighted code at the traverser's position.
	 */
	private void debugPrintCurrentLocation(AstTraverser at, Snippet s, String message)
	{
		CodeLocation loc = CodeLocation.from(s, at.getPath());
		System.out.println(
			StringUtils.repeat(' ', recordingDepth * 3)
				+ message
				+ " "
				+ loc.lineNumber()
				+ ": "
				+ toAnsiString(printLineWithHighlight(s, at.getPath())));
	}
	
	private void debugPrint(String message)
	{
		System.out.println(StringUtils.repeat(' ', recordingDepth * 3) + message);
	}
	
	/**
	 * BACKWARD reads statements from last to first. BACKWARD_OUT is used for the block that the
	 * backward search has just climbed into from one of its groups, and makes readBlockForEffect
	 * skip an if-else chain instead of reading it. FORWARD is not supported by readGroupForEffect
	 * and gives NOT_DETERMINABLE.
	 */
	public enum AnalysisDirection
	{
		BACKWARD,
		BACKWARD_OUT,
		FORWARD
	}

    /**
     * The effect being searched for: an assignment of a snippet variable or of a game attribute.
     */
    public sealed interface CodeEffect permits VariableSet, GameAttributeSet
    {
    }
	
	/**
	 * Shared empty result for blocks with no readable fields.
	 */
	private static final int[] NO_FIELDS = new int[0];

	/**
	 * Enumerates the fields of the block in the order they show up as code in printing
	 * (i.e myvar = &{a} + &{b} gives [a, b]). Dropdown fields and fields with a null input are skipped.
	 *
	 * @param b the block whose evaluated inputs to enumerate
	 * @return an array of block field indices. if no indices are found, returns an empty {@code int[]} equal to
	 * 		{@code new int[0]}.
	 */
	private static int[] getFieldIndicesCodeOrder(AstBlock b)
	{
		if (b.fields.length == 0)
		{
			return NO_FIELDS;
		}

		// Only a BasicCodeMap whose code is a CodeElementList is inspected; any other code
		// generator gives no fields. A field referenced twice in the code map appears twice.
		return switch (b.def.codeGenerator)
		{
			case BasicCodeMap bcm -> switch (bcm.getCode())
			{
				case CodeElementList cil ->
				{
					int[] fieldIndices = new int[5];
					int i = 0;
					for (CodeElement codeElement : cil)
					{
						if (codeElement instanceof HashReplaceElement hre)
						{
							int fieldIndex = hre.getIndex();
							if (b.def.fields[fieldIndex] instanceof DropdownAT)
							{
								continue;
							}
							if (b.def.fields[fieldIndex].nullInput != null)
							{
								continue;
							}
							
							// insert puts the old indices in front of a zeroed array of length +
							// 5, so capacity grows from 5 to 15 and then to 35; subarray trims the
							// unused tail.
							if (i == fieldIndices.length)
							{
								fieldIndices = insert(0, new int[fieldIndices.length + 5], fieldIndices);
							}
							fieldIndices[i++] = fieldIndex;
						}
					}
					yield subarray(fieldIndices, 0, i);
				}
				default -> NO_FIELDS;
			};
			default -> NO_FIELDS;
		};
	}

    /**
     * Assignment of variable v in snippet s; readBlockForEffect matches it against the variable's
     * setter tag and against clear and set-val- blocks.
     */
    public record VariableSet(Snippet s, Variable v) implements CodeEffect
    {
    }

    /**
     * Assignment of game attribute ga; matched against its setter tag, while a load-game block
     * ends the search.
     */
    public record GameAttributeSet(GameAttribute ga) implements CodeEffect
    {
    }

	/**
	 * Searches the current block's own field expressions for the effect, starting from the
	 * rightmost field in code order. Each block field is entered, read and left again, so the
	 * traverser is back on this block when the method returns. Possible results accumulate, a
	 * Definite ends the search joined with them, NotDeterminable stops at once, and Nothing moves
	 * on to the next field to the left.
	 */
	public AnalysisResult readFieldsForEffect(AstTraverser at, Snippet s, CodeEffect effect)
	{
		if (recordingResults)
		{
			debugPrintCurrentLocation(at, s, "readFieldsForEffect " + effect);
		}
		recordingDepth++;

        HashSet<Constraint<?>> possibleResults = null;
		AstBlock b = (AstBlock) at.current();

		// go backward (the point of checking a field like that is to track right to left evaluation)
		int[] fieldIndicesCodeOrder = getFieldIndicesCodeOrder(b);
		for (int i = fieldIndicesCodeOrder.length - 1; i >= 0; i--)
		{
			int nextLeftField = fieldIndicesCodeOrder[i];
			AstFieldValue value = b.fields[nextLeftField];
			switch (value)
			{
				case AstBlock nextLeftBlock ->
				{
					at.enterAt(nextLeftField);
					final AnalysisResult blockResult = readBlockForEffect(at, BACKWARD, s, effect);
					at.goOut();
					switch (blockResult)
					{
						case Possible possible ->
						{
							final Constraint<?> possibleResult = possible.result();
							if (possibleResults == null)
							{
								possibleResults = new HashSet<>();
							}
							possibleResults.add(possibleResult);
						}
						case Definite definite ->
						{
							recordingDepth--;
							if (possibleResults == null)
							{
								return definite;
							}
							else
							{
								possibleResults.add(definite.result);
								return new Definite(join(possibleResults));
							}
						}
						case Nothing ignored ->
						{
							//nothing = no result found, go back to next field
						}
						case NotDeterminable ignored ->
						{
							//if we found a non-determinable field, then we just stop here
							recordingDepth--;
							return NOT_DETERMINABLE;
						}
					}
				}
				default ->
				{
					//constant/invalid
				}
			}
		}

		recordingDepth--;
		return NOTHING;
	}
	
	/**
	 * Searches everything that runs before the traverser's position for the effect, in two phases.
	 * First it climbs out of enclosing expression blocks, reading in each one the fields to the
	 * left of the one it came from. Then, inside a group, it reads the preceding statements one by
	 * one; at the start of a group nested in a block it climbs to that block and carries on before
	 * it, and at the start of an outermost group it returns NOTHING or a Possible join of what it
	 * gathered.
	 */
	public AnalysisResult readBackwardForEffect(AstTraverser at, Snippet s, CodeEffect effect)
	{
		// Stored so that setter values found during the search are evaluated against the same
		// snippet.
		this.snippet = s;

    	HashSet<Constraint<?>> possibleResults = null;
		
		if (recordingResults)
		{
			debugPrintCurrentLocation(at, s, "readBackwardForEffect " + effect);
		}
		recordingDepth++;

		//climb out of blocks until the current element is in a group, or at the root
		while (true)
		{
			if (at.hasParent())
			{
				if (at.parent() instanceof AstBlock b)
				{
					//first check the fields left of this one
					int[] fieldIndicesCodeOrder = getFieldIndicesCodeOrder(b);
					int thisBlockField = at.indexOfCurrent();
					boolean passedThisBlock = false;
			        
					//go backward (the point of checking a field like that is to track right to left evaluation)
					//skip this field and the ones right of it
					for (int i = fieldIndicesCodeOrder.length - 1; i >= 0; i--)
					{
						// Example: with fields [a, b, c] in code order and the search coming from
						// b, c and b are skipped and only a is read. A field missing from the
						// code-order list is never matched, so none of that block's fields are
						// read.
						if (fieldIndicesCodeOrder[i] == thisBlockField)
						{
							passedThisBlock = true;
							continue;
						}
						if (!passedThisBlock)
						{
							continue;
						}

						int nextLeftField = fieldIndicesCodeOrder[i];
						AstFieldValue value = b.fields[nextLeftField];
						switch (value)
						{
							case AstBlock nextLeftBlock ->
							{
								at.goTo(nextLeftField);
								final AnalysisResult blockResult = readBlockForEffect(at, BACKWARD, s, effect);
								switch (blockResult)
								{
									case Possible possible ->
									{
										final Constraint<?> possibleResult = possible.result();
										if (possibleResults == null)
										{
											possibleResults = new HashSet<>();
										}
										possibleResults.add(possibleResult);
									}
									case Definite definite ->
									{
										recordingDepth--;
										if (possibleResults == null)
										{
											return definite;
										}
										else
										{
											possibleResults.add(definite.result);
											return new Definite(join(possibleResults));
										}
									}
									case Nothing ignored ->
									{
										//nothing = no result found, go back to next field
									}
									case NotDeterminable ignored ->
									{
										//if we found a non-determinable field, then we just stop here
										recordingDepth--;
										return NOT_DETERMINABLE;
									}
								}
							}
							default ->
							{
								//constant/invalid
							}
						}
					}
					//return to the statement holding this block
					at.goOut();
					continue;
				}
				if (!(at.parent() instanceof AstGroup))
				{
					continue;
				}
			}
			break;
		}

		if (recordingResults)
		{
			debugPrintCurrentLocation(at, s, "found logical group");
		}
		boolean steppingOut = false;
		while (true)
		{
			if (!steppingOut && at.goToPreviousLogicalBlock() == null)
			{
				// The group belongs to a block: two steps out land on that block, which is then
				// read with BACKWARD_OUT before the scan moves on to its earlier siblings.
				if (at.hasGrandparent() && at.grandparent() instanceof AstBlock)
				{
					//start of a group inside a block: continue with the block holding the group
					at.goOut();
					at.goOut();
					steppingOut = true;
					continue;
				}
				
				recordingDepth--;
				if (possibleResults == null)
				{
					return NOTHING;
				}
				else
				{
					return new Possible(join(possibleResults));
				}
			}
			
			if (recordingResults)
			{
				debugPrintCurrentLocation(at, s, "reading block for var set");
			}
			// Right after climbing out, the enclosing block itself is read, with BACKWARD_OUT; in
			// later rounds the scan first moves to the previous statement.
			final AnalysisResult blockResult = readBlockForEffect(at, steppingOut ? BACKWARD_OUT : BACKWARD, s, effect);
			steppingOut = false;
			switch (blockResult)
			{
				case Possible possible ->
				{
					final Constraint<?> possibleResult = possible.result();
					if (possibleResults == null)
					{
						possibleResults = new HashSet<>();
					}
					possibleResults.add(possibleResult);
				}
				// Earlier Possible results are joined with a Definite one: a conditional set to 1
				// found first and an unconditional set to 0 found later give a Definite join of 0
				// and 1.
				case Definite definite ->
				{
					recordingDepth--;
					if (possibleResults == null)
					{
						return definite;
					}
					else
					{
						possibleResults.add(definite.result);
						return new Definite(join(possibleResults));
					}
				}
				case Nothing ignored -> {}
				case NotDeterminable ignored ->
				{
					//if we found a non-determinable block, then we just stop here
					recordingDepth--;
					return NOT_DETERMINABLE;
				}
			}
		}
	}
	
	/**
	 * Reads each branch's group and combines the results. The loop moves through the else-if and
	 * else blocks that follow and leaves the traverser on the chain's last block; only the groups
	 * are read, not the conditions in the fields of the branch blocks. For BACKWARD it then walks
	 * back to the if, so the caller's backward scan continues before the chain.
	 */
	public AnalysisResult readIfElseChainForEffect(AstTraverser at, AnalysisDirection dir, Snippet s, CodeEffect effect)
	{
		if (recordingResults)
		{
			debugPrintCurrentLocation(at, s, "readIfElseChainForEffect " + effect);
		}
		recordingDepth++;
		
		//every branch of the chain is read; the result is only definite if the chain ends with an else
		//and every branch has a definite value
		
		//assume that the AST caret is at the first block in the chain
		List<AnalysisResult> branchResults = new ArrayList<>();
		while (true)
		{
			// enterAt(-1) moves onto the group of the branch block, which readGroupForEffect
			// expects as the current element.
			at.enterAt(-1);
			branchResults.add(readGroupForEffect(at, dir, s, effect));
			at.goOut();
			AstBlock next = at.goToNextLogicalBlock();
			if (next == null)
			{
				break;
			}
			if (!next.def.tag.equals("else-if") && !next.def.tag.equals("else"))
			{
				//not part of the chain, step back onto its last block
				at.goToPreviousLogicalBlock();
				break;
			}
		}
		// Only a chain that ends in else covers every case, so only then can the result be
		// Definite.
		boolean exhaustive = ((AstBlock) at.current()).def.tag.equals("else");
		if (dir == BACKWARD && !((AstBlock) at.current()).def.tag.equals("if"))
		{
			//go to start of the chain
			while (true)
			{
				AstBlock prev = at.goToPreviousLogicalBlock();
				if (prev == null)
				{
					//cannot find the start of the chain
					if (recordingResults)
					{
						debugPrintCurrentLocation(at, s, "not-well-formed if-else chain");
					}
					recordingDepth--;
					return NOT_DETERMINABLE;
				}
				else if (prev.def.tag.equals("if"))
				{
					break;
				}
			}
		}
		recordingDepth--;
		boolean allDefinite = true;
		Set<Constraint<?>> possibleResults = new HashSet<>();
		// Example: if {v = 1} else {v = 2} gives a Definite join of 1 and 2, while an empty else
		// branch makes it Possible. A NotDeterminable branch makes the whole chain
		// NotDeterminable, and no values at all give NOTHING.
		for (AnalysisResult branchResult : branchResults)
		{
			switch (branchResult)
			{
				case Possible(Constraint<?> result) ->
				{
					allDefinite = false;
					possibleResults.add(result);
				}
				case Definite(Constraint<?> result) ->
				{
					possibleResults.add(result);
				}
				case NotDeterminable notDeterminable ->
				{
					return NOT_DETERMINABLE;
				}
				case Nothing nothing ->
				{
					allDefinite = false;
				}
			}
		}
		
		if (possibleResults.isEmpty())
		{
			return NOTHING;
		}
		
		if (exhaustive && allDefinite)
		{
			//definite value
			return new Definite(join(possibleResults));
		}
		
		//some combination of possible values
		return new Possible(join(possibleResults));
	}
	
	/**
	 * Reads the current group's statements from last to first. The finally block restores the
	 * traverser's depth on every return, so the caller stays at the level of the group. An empty
	 * group gives NOTHING before any trace is printed; results accumulate as in
	 * readBackwardForEffect.
	 */
	public AnalysisResult readGroupForEffect(AstTraverser at, AnalysisDirection dir, Snippet s, CodeEffect effect)
	{
		AstGroup g = (AstGroup) at.current();
		if (g.getNumBlocks() == 0)
		{
			return AnalysisResult.NOTHING;
		}
		if (recordingResults)
		{
			debugPrint("readGroupForEffect " + effect);
		}
		recordingDepth++;
		
		final int initialDepth = at.depth();
		try
		{
			switch (dir)
			{
				case BACKWARD ->
				{
					AstBlock b = at.goToLastLogicalBlockInCurrentGroup();
					if (b == null)
					{
						at.goOut();
						recordingDepth--;
						return NOTHING;
					}
					
					HashSet<Constraint<?>> possibleResults = null;
					
					while (b != null)
					{
						final AnalysisResult blockResult = readBlockForEffect(at, dir, s, effect);
						switch (blockResult)
						{
							case Possible possible ->
							{
								final Constraint<?> possibleResult = possible.result();
								//we found a possible result for the value, so we add that to the set and keep searching
								if (possibleResults == null)
								{
									possibleResults = new HashSet<>();
								}
								possibleResults.add(possibleResult);
								b = at.goToPreviousLogicalBlock();
							}
							case Definite definite ->
							{
								//Found definite value
								recordingDepth--;
								if (possibleResults == null)
								{
									return definite;
								}
								else
								{
									possibleResults.add(definite.result);
									return new Definite(join(possibleResults));
								}
							}
							case NotDeterminable ignored ->
							{
								//something in this block might change the value, stop here
								recordingDepth--;
								return NOT_DETERMINABLE;
							}
							case Nothing ignored ->
							{
								//block holds no useful data, continue search
								b = at.goToPreviousLogicalBlock();
							}
						}
					}
					recordingDepth--;
					if (possibleResults == null)
					{
						return AnalysisResult.NOTHING;
					}
					else
					{
						return new Possible(join(possibleResults));
					}
				}
				case FORWARD ->
				{
					if (recordingResults)
					{
						debugPrintCurrentLocation(at, s, "forward reading not implemented");
					}
					recordingDepth--;
					return NOT_DETERMINABLE;
				}
			}
		}
		finally
		{
			at.goToDepth(initialDepth);
		}
		// Reached only when dir has no case above, which among the three directions means
		// BACKWARD_OUT.
		throw new AssertionError();
	}
	
	/**
	 * Decides what one statement does to the effect. Commented-out blocks count as NOTHING. Blocks
	 * with a group are handled only as if-else chains; other grouped blocks fall through to
	 * NOTHING without their group being read. Terminal blocks are matched by tag: output,
	 * attribute setting, actor creation and custom- blocks stop the search, and the checks for
	 * each effect kind look for an assignment.
	 */
	public AnalysisResult readBlockForEffect(AstTraverser at, AnalysisDirection dir, Snippet s, CodeEffect effect)
	{
		AstBlock b = (AstBlock) at.current();
		if (b.isCommented())
		{
			return AnalysisResult.NOTHING;
		}
		if (recordingResults)
		{
			debugPrintCurrentLocation(at, s, "readBlockForEffect " + effect);
		}
		recordingDepth++;
		
		if (b.group != null)
		{
			//While this may be an ITE block, this may not necessarily be the start block for the whole chain.
			switch (b.def.tag)
			{
				case "if","else-if","else" ->
				{
					// Reading backward may land on an else-if or else, so the traverser is moved
					// back to its if and the whole chain is treated as one statement.
					if (!b.def.tag.equals("if"))
					{
						if (dir == BACKWARD || dir == BACKWARD_OUT)
						{
							//go to start of the chain
							while (true)
							{
								AstBlock prev = at.goToPreviousLogicalBlock();
								if (prev == null)
								{
									//cannot find the start of the chain
									recordingDepth--;
									return notDeterminable(at, s, "not-well-formed if-else chain");
								}
								else if (prev.def.tag.equals("if"))
								{
									if (recordingResults)
									{
										debugPrintCurrentLocation(at, s, "found beginning of conditional chain");
									}
									break;
								}
							}
						}
						else
						{
							//the middle of a chain can't be read forward
							recordingDepth--;
							return notDeterminable(at, s, "not-well-formed if-else chain");
						}
					}
					
					recordingDepth--;
					if (dir == BACKWARD_OUT)
					{
						//stepping out of a conditional, so the chain is skipped
						return AnalysisResult.NOTHING;
					}
					else
					{
						return readIfElseChainForEffect(at, dir, s, effect);
					}
				}
			}
		}
		else
		{
			//No children (thus, this block is "terminal"), check the tag
			switch (b.def.tag)
			{
				case "say", "shout", "scene-say", "scene-shout", "say-this" ->
				{
					recordingDepth--;
					return notDeterminable(at, s, "not-determinable due to external call");
				}
				case "set-attribute", "scene-set-attribute" ->
				{
					//this could set any attribute...
					recordingDepth--;
					return notDeterminable(at, s, "not-determinable due to potential external call");
				}
				case "create-actor3", "create-actor-on-layer" ->
				{
					recordingDepth--;
					return notDeterminable(at, s, "not-determinable due to actor creation events");
				}
				default ->
				{
					//custom blocks call external code
					if (b.def.tag.startsWith("custom-"))
					{
						recordingDepth--;
						return notDeterminable(at, s, "not-determinable due to external call");
					}
					else
					{
						switch (effect)
						{
							case VariableSet varSetEffect ->
							{
								// The assigned value is field 0 of the setter block, evaluated at
								// its own path.
								if (b.def.tag.equals(getVarSetterTag(s, varSetEffect.v)))
								{
									//we found what we were looking for, return
									recordingDepth--;
									return new Definite(determineValue(at.getPath().appendIndex(0)));
								}
								else if (b.def.tag.equals("clear"))
								{
									//see if the instruction resets this variable to its default value
									if (b.def.fields.length > 0
										&& b.def.dropdowns[0].containsVariableOfType(varSetEffect.v.getType())
										&& b.fields[0].getInputValue().equals(String.valueOf(varSetEffect.v.getID())))
									{
										// Field 0 holds the chosen variable's id as text and is
										// compared with this variable's id; a match resets the
										// variable to the default of its type: false for booleans,
										// 0 for ints, 0 as a float for numbers.
										recordingDepth--;
										if (varSetEffect.v.getType() instanceof BooleanAT)
										{
											return new Definite(new Constraint<>(new BoolValue(false)));
										}
										else if (varSetEffect.v.getType() instanceof IntAT)
										{
											return new Definite(new Constraint<>(new IntValue(BigInteger.ZERO)));
										}
										else if (varSetEffect.v.getType() instanceof NumberAT)
										{
											return new Definite(new Constraint<>(new FloatValue(BigDecimal.ZERO)));
										}
										else
										{
											//other types are cleared to null
											return new Definite(new Constraint<>(new NullValue()));
										}
									}
								}
								else if (b.def.tag.startsWith("set-val-") && b.def.fields.length > 0 && b.def.dropdowns[0] != null)
								{
									if (b.def.dropdowns[0].containsVariableOfType(varSetEffect.v.getType())
										&& b.fields[0].getInputValue().equals(String.valueOf(varSetEffect.v.getID())))
									{
										recordingDepth--;
										// Field 0 selects the variable; the value assigned is field 1.
										return new Definite(determineValue(at.getPath().appendIndex(1)));
									}
								}
								
								//a mutated list or map can't be followed
								if (isListMutation(b, s, varSetEffect.v) || isMapMutation(b, s, varSetEffect.v))
								{
									recordingDepth--;
									return notDeterminable(at, s, "not-determinable due to list/map mutation");
								}
							}
							case GameAttributeSet gameAttributeSet ->
							{
								if (b.def.tag.equals(Definitions.getGameVarSetterTag(gameAttributeSet.ga)))
								{
									//we found what we were looking for, return
									recordingDepth--;
									return new Definite(determineValue(at.getPath().appendIndex(0)));
								}
								else if (b.def.tag.equals("load-game"))
								{
									recordingDepth--;
									return notDeterminable(at, s, "not-determinable due to game loading");
								}
							}
							default ->
							{
								recordingDepth--;
								return readFieldsForEffect(at, s, effect);
							}
						}
					}
				}
			}
		}
		
		recordingDepth--;
		return AnalysisResult.NOTHING;
	}

	/**
	 * Returns NOT_DETERMINABLE. In recording mode it also stores the message under the current
	 * path's key, in the same key format as determineValue, so printRecordedResults shows it and
	 * getNotDeterminableReason can return it. Depth is raised only around the trace line, so that
	 * line prints one level deeper.
	 */
	private AnalysisResult notDeterminable(AstTraverser at, Snippet s, String message)
	{
		if (recordingResults)
		{
			recordingDepth++;
			debugPrintCurrentLocation(at, s, message);
			recordingDepth--;

			BlockPath valuePath = at.getPath();
			String key = StringUtils.join(valuePath.ref().indices, '-');
			CodeLocation loc = CodeLocation.from(s, valuePath);
			this.recordedResults.put(key, new RecordedMessageResult(valuePath, loc, message));
		}
		return AnalysisResult.NOT_DETERMINABLE;
	}

    /**
     * Maps a tag to the index of the field holding the mutated list or map; the two checks below
     * fill these maps on first use.
     */
    private Map<String, Integer> mapMutationBlocks = new HashMap<>();
    private Map<String, Integer> listMutationBlocks = new HashMap<>();

	/**
	 * True when the tag is a list-changing tag and its list field holds this variable's getter
	 * block directly, e.g. add-list with the variable's getter in field 0. A list reached through
	 * any other expression is not detected.
	 */
	private boolean isListMutation(AstBlock b, Snippet s, Variable v)
	{
		if (this.listMutationBlocks.isEmpty())
		{
			this.listMutationBlocks.put("add-list", 0);
			this.listMutationBlocks.put("insert-list", 0);
			this.listMutationBlocks.put("remove-item", 0);
			this.listMutationBlocks.put("remove-index", 0);
			this.listMutationBlocks.put("replace-list", 0);
			this.listMutationBlocks.put("clear-list", 0);
		}

		return
			this.listMutationBlocks.get(b.def.tag) instanceof Integer listSlot
				&& b.fields[listSlot] instanceof AstBlock listBlock
				//see if the value to be mutated is the current variable
				&& listBlock.def.tag.equals(getVarGetterTag(s, v));
	}

	/**
	 * Same test for map-changing tags, all of which keep the map in field 0.
	 */
	private boolean isMapMutation(AstBlock b, Snippet s, Variable v)
	{
		if (this.mapMutationBlocks.isEmpty())
		{
			this.mapMutationBlocks.put("set-map", 0);
			this.mapMutationBlocks.put("remove-map", 0);
			this.mapMutationBlocks.put("empty-map", 0);
		}

		return
			this.mapMutationBlocks.get(b.def.tag) instanceof Integer listSlot
				&& b.fields[listSlot] instanceof AstBlock listBlock
				//see if the value to be mutated is the current variable
				&& listBlock.def.tag.equals(getVarGetterTag(s, v));
	}
}
