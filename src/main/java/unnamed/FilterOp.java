package unnamed;

/** Checks the operator of a storage query condition. */
final class FilterOp {
	static void validate(String operator) {
		FilterBuilder.requireNotEmpty(operator, "Operator");
	}
}
