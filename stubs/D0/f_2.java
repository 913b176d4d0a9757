// Stand-in for a transport backend of the app's event transport library.
package D0;

public interface f_2 {
}
