/*
 * Generic helpers for the schema code. Stack-based walks collect every object that passes a
 * predicate from nested collections, testing all items of a collection before descending. Other
 * helpers map nested lists to index paths and classify whether several ListValues share one
 * length. The rest print a source excerpt with a coloured caret and concatenate lists.
 */
package callera.core.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Stack;
import java.util.function.Function;
import java.util.function.Predicate;

import callera.core.api.tasks.Console;
import callera.core.log.Ansi;
import callera.core.schema.model.values.ListValue;
import callera.core.util.cli.RGB;

public class SchemaUtils {

    /**
     * Tests the root and every element at any depth, and an element that is itself a Collection is
     * both tested and descended into. The cast to T is unchecked, so a wrong T only fails where
     * the results are used.
     */
    public static <T> List<T> recursiveGather(Collection<?> collection, Predicate<Object> test) {
        Stack<Collection<?>> collectionStack = new Stack<>();
        collectionStack.add(collection);
        List<T> results = new ArrayList<>();
        if (test.test(collection)) results.add((T)collection);
        while(!collectionStack.isEmpty()) {
            Collection<?> c = collectionStack.pop();
            for (Object o : c) {
                if (o instanceof Collection<?> subcollection) collectionStack.push(subcollection);
                if (test.test(o)) {
                    results.add((T)o);
                }
            }
        }
        return results;
    }

    /**
     * Only elements that are instances of Cclass are descended, via collectionMapper, while the
     * test still runs on every element. A mapper result that is not a Collection, null included,
     * ends descent at that node.
     */
    public static <C,T> List<T> recursiveGather(Class<C> Cclass, C collection, Function<C, Collection<?>> collectionMapper, Predicate<Object> test) {
        Stack<Collection<?>> collectionStack = new Stack<>();
        if (collectionMapper.apply(collection) instanceof Collection<?> root) collectionStack.add(root);
        List<T> results = new ArrayList<>();
        if (test.test(collection)) results.add((T)collection);
        while(!collectionStack.isEmpty()) {
            Collection<?> c = collectionStack.pop();
            for (Object o : c) {
                if (Cclass.isInstance(o)) {
                    if (collectionMapper.apply((C) o) instanceof Collection<?> subcollection) {
                        collectionStack.push(subcollection);
                    }
                }
                if (test.test(o)) {
                    results.add((T)o);
                }
            }
        }
        return results;
    }

    /**
     * Keys are compared by identity. With prefix "x", the list at index 2 inside the list at index
     * 0 gets the path "x[0][2]". Only List elements are followed.
     */
    public static void recursiveMap(List<?> list, String prefix, IdentityHashMap<List<?>, String> map) {
        map.put(list, prefix);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof List<?> sublist) {
                recursiveMap(sublist, prefix + "[" + i + "]", map);
            }
        }
    }

    /**
     * size() gives the shared length for Uniform, and -1 or -2 for the other cases, values no real
     * length can take.
     */
    public sealed interface ListSizeResult {

        public abstract int size();

    }

    public record NoResult() implements ListSizeResult {
        public int size() {
            return -1;
        }
    }

    public record NotUniform() implements ListSizeResult {
        public int size() {
            return -2;
        }
    }

    public record Uniform(int size) implements ListSizeResult {

    }


    /**
     * Empty input gives NoResult, lengths 3 and 3 give Uniform(3), and lengths 3 and 4 give
     * NotUniform. NotUniform sticks once reached, since no length equals -2.
     */
    public static ListSizeResult getSharedListSize(List<ListValue> lists) {
        int listSize = -1;
        for (ListValue list : lists) {
            if (listSize == -1) {
                listSize = list.value.size();
            } else if (listSize != list.value.size()) {
                listSize = -2;
            }
        }
        if (listSize == -1) {
            return new NoResult();
        } else if (listSize == -2) {
            return new NotUniform();
        } else {
            return new Uniform(listSize);
        }
    }

    public static void printAnnotatedContent(String content, String message, RGB color, int messageOffset) {
        Console.get().out.println(getAnnotatedContent(content, message, color, messageOffset));
    }

    public static String getAnnotatedContent(String content, String message, RGB color, int messageOffset) {
        String[] lines = content.split("\n", -1);
        int lineWithError = -1;
        int adjustedErrorOffset = -1;
        int pos = 0;
        for (int i = 0; i < lines.length; i++) {
            if (pos + lines[i].length() + 1 > messageOffset) {
                lineWithError = i;
                adjustedErrorOffset = messageOffset - pos;
                break;
            }
            pos += lines[i].length() + 1;
        }
        // An offset past the content has no line and throws: for "ab\ncd", offset 6 throws, while
        // offset 5 marks the end of the last line.
        if (lineWithError == -1) throw new RuntimeException();
        int firstLine = Math.max(0, lineWithError - 2);
        int lastLine = Math.min(lineWithError + 2, lines.length - 1);
        StringBuilder errorBuilder = new StringBuilder();
        errorBuilder.append(Ansi.RESET);
        for (int line = firstLine; line <= lastLine; line++) {
            if (line > firstLine) {
                errorBuilder.append('\n');
            }
            errorBuilder.append(lines[line]);
            if (line == lineWithError) {
                errorBuilder.append('\n');
                errorBuilder.repeat(0x20, adjustedErrorOffset);
                errorBuilder.append(color.ansiFg());
                errorBuilder.append("^ ");
                errorBuilder.append(message);
                errorBuilder.append(Ansi.RESET);
            }
        }
        return errorBuilder.toString();
    }

    /**
     * Each overload copies into a new ArrayList sized for the result and leaves its inputs
     * untouched.
     */
    public static <T> List<T> concatenate(List<T> listA, List<T> listB) {
        List<T> newList = new ArrayList<>(listA.size() + listB.size());
        newList.addAll(listA);
        newList.addAll(listB);
        return newList;
    }

    public static <T> List<T> concatenate(T a, List<T> listB) {
        List<T> newList = new ArrayList<>(1 + listB.size());
        newList.add(a);
        newList.addAll(listB);
        return newList;
    }

    public static <T> List<T> concatenate(List<T> listA, T b) {
        List<T> newList = new ArrayList<>(listA.size() + 1);
        newList.addAll(listA);
        newList.add(b);
        return newList;
    }


}
