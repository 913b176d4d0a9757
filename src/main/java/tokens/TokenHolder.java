/*
 * Carries one token string, which DispatchTask kind 6 completes its callback with.
 */
package tokens;

/**
 * Holds a token.
 */
public final class TokenHolder {
    public final String token;

    public TokenHolder(String token) {
        this.token = token;
    }
}
