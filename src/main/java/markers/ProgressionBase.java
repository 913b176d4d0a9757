package markers;

/**
 * Marks the ranges classes. Declares no members.
 */
public interface ProgressionBase {
}
