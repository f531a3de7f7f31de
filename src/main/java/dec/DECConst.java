package dec;

/**
 * LONG_n is the largest number of n digits, M_LONG_n its negative.
 */
public class DECConst {
   public static final long LONG_0 = 0L;
   public static final long LONG_2 = 99L;
   public static final long LONG_15 = 999999999999999L;
   /**
    * Fifteen nines each way, so the difference of two amounts stays well inside long.
    */
   public static final long M_LONG_15 = -LONG_15;
}
