/*
 * Expands inclusive integer ranges into explicit lists. A Single yields min through max, and a
 * Multi concatenates its Singles in the order given, so overlapping ranges produce repeated
 * values.
 */
package callera.core.schema.model;

import java.util.ArrayList;
import java.util.List;

public interface IndexRange {
	List<Integer> getList();

	public record Single(int min, int max) implements IndexRange {

		@Override
		public List<Integer> getList() {
			// The capacity is the count of values in the range, so 3..5 gives 3 entries.
			List<Integer> ints = new ArrayList<>(this.max - this.min + 1);
			for (int i = this.min; i <= this.max; i++) {
				ints.add(i);
			}
			return ints;
		}
	}

	public record Multi(List<Single> range) implements IndexRange {

			@Override
			public List<Integer> getList() {
				int numInts = 0;
				for (Single sequence : range) {
					// This first pass sums the sizes so the result list is allocated once.
					numInts += sequence.max - sequence.min + 1;
				}
				List<Integer> ints = new ArrayList<>(numInts);
				for (Single sequence : range) {
					for (int i = sequence.min; i <= sequence.max; i++) {
						ints.add(i);
					}
				}
				return ints;
			}
		}


}
