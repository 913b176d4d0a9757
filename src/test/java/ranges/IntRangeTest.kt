/*
 * Checks the ranges IntRange progression. It covers which elements iteration yields for positive
 * and negative steps, the errors for a bad step and for iterator misuse, and the equality, hash
 * and text derived from the first and last reachable elements.
 */
package ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class IntRangeTest {

    private fun IntProgression.toList() = iterator().asSequence().toList()

    @Test
    fun iterationStopsOnTheLastReachableElement() {
        // The last element is the final one reachable from the start: with step 4, 1 then 5 then
        // 9, and 13 would pass 10.
        assertEquals(listOf(1, 5, 9), IntRange(1, 10, 4).toList())
        assertEquals(listOf(10, 6, 2), IntRange(10, 1, -4).toList())
        assertEquals(listOf(-7, -4, -1), IntRange(-7, 0, 3).toList())
        // Ending exactly at Int.MAX_VALUE must stop without the step overflowing past it.
        assertEquals(listOf(Int.MAX_VALUE - 1, Int.MAX_VALUE), IntRange(Int.MAX_VALUE - 1, Int.MAX_VALUE, 1).toList())
        // A step that points away from the end yields no elements.
        assertEquals(listOf<Int>(), IntRange(5, 1, 1).toList())
        assertEquals(listOf<Int>(), IntRange(1, 5, -1).toList())
    }

    @Test
    fun badStepsAndIteratorMisuseThrow() {
        assertEquals("Step must be non-zero.", assertThrows(IllegalArgumentException::class.java) { IntRange(1, 2, 0) }.message)
        assertEquals("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.",
            assertThrows(IllegalArgumentException::class.java) { IntRange(1, 2, Int.MIN_VALUE) }.message)
        // A one-element range hands out 1, then reports no more elements.
        val iterator = IntRange(1, 1, 1).iterator()
        assertEquals(1, iterator.next())
        assertFalse(iterator.hasNext())
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
        assertThrows(NoSuchElementException::class.java) { IntRange(2, 1, 1).iterator().next() }
        assertThrows(UnsupportedOperationException::class.java) { iterator.remove() }
    }

    @Test
    fun equalityHashAndText() {
        // Equality uses only the first and last elements, so 1 to 10 by 4, which ends at 9, equals
        // 1 to 9 by 1.
        assertEquals(IntRange(1, 9, 1), IntRange(1, 10, 4))
        assertEquals(IntRange(1, 9, 1).hashCode(), IntRange(1, 10, 4).hashCode())
        assertNotEquals(IntRange(1, 9, 1), IntRange(1, 8, 1))
        // All empty ranges are equal to each other and hash to -1.
        assertEquals(IntRange(3, 1, 1), IntRange(9, 0, 1))
        assertEquals(-1, IntRange(3, 1, 1).hashCode())
        assertTrue(IntRange(3, 1, 1).isEmpty)
        assertFalse(IntRange(1, 1, 1).isEmpty)
        // The text shows the first and last reachable elements, with no step.
        assertEquals("1..9", IntRange(1, 10, 4).toString())
    }
}
