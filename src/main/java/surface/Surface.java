package surface;

/**
 * What a PositionedTask runs on.
 */
public interface Surface {
}
