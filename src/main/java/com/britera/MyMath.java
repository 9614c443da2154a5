/*
 * Evaluates the gamma function two ways and the Bessel function of the first kind J_u(z). gamma_1
 * steps the argument down into (0,1] and uses the Gauss limit product, while gamma steps it up to
 * 15 or more and uses a Stirling series; both reflect negative arguments. J treats half-integer
 * and negative integer orders specially and otherwise sums a power series through Je or Jn, which
 * call gamma.
 */
package com.britera;

public class MyMath
{
  public static final double epsilon = 1.0E-10D;

  public static double gamma_1(double u) 
  {
    double v;
    if (u >= 0.0D) {
      v = gamma2(u);
    } else {
      v = -3.141592653589793238462643383279D;
      v = v / u / Math.sin(3.141592653589793238462643383279D * u);
      v /= gamma2(-u);
    }
    return v;
  }

  private static double gamma2(double u)
  {
    double v = 1.0D;
    // Uses Γ(u) = (u-1)Γ(u-1): for u = 3.5, v becomes 2.5·1.5·0.5 = 1.875, and gamma1(0.5) = √π
    // then gives about 3.323.
    while (u > 1.0D) {
      u -= 1.0D;
      v *= u;
    }
    return v * gamma1(u);
  }

  private static double gamma1(double u)
  {
    // A zero argument becomes a tiny positive float, so the reflection below stays finite.
    if (u == 0.0D) u = 1.401298E-045F;
    if (u == 1.0D) return 1.0D;
    if (u == 0.5D) return Math.sqrt(3.141592653589793238462643383279D);
    if (u > 0.5D) return gamma0(u); return 3.141592653589793238462643383279D / Math.sin(3.141592653589793238462643383279D * u) / gamma0(1.0D - u);
  }

  private static double gamma0(double u)
  {
    // After step n, v = n!/(u(u+1)…(u+n)), so s1 = v·n^u is the n-th Gauss product.
    double v = 1.0D / u;
    double s0 = v;
    double s = 0.0D;

    int n = 0;
    while (true) {
      ++n;
      v *= n / (u + n);
      double s1 = v * Math.pow(n, u);
      if ((s = Math.abs(s1 - s0)) < 1.0E-010D) return s1;
      s0 = s1;
    }
  }

  public static double gamma(double u)
  {
    if (u >= 0.0D) return gamma9(u); return -3.141592653589793238462643383279D / u / Math.sin(3.141592653589793238462643383279D * u) / gamma9(-u);
  }

  private static double gamma9(double u)
  {
    if (u >= 15.0D) return gamma10(u);

    double v = 1.0D;

    // Γ(u) = Γ(u+k)/(u(u+1)…(u+k-1)): for u = 13.5, v = 13.5·14.5 and Stirling runs at 15.5; u = 0
    // leaves v = 0 and an infinite result.
    while (u < 15.0D) {
      v *= u;

      u += 1.0D;
    }

    return gamma10(u) / v;
  }

  private static double gamma10(double u)
  {
    double v = 1.0D / u;
    double d = v;

    double z = Math.sqrt(6.283185307179586476925286766559D * v) * 
      Math.pow(u / 2.718281828459045235360287471353D, u);

    // Stirling series correction terms
    double b = 1.0D + d / 12.0D;

    d *= v;

    b += d / 288.0D;

    d *= v;

    b -= d * 139.0D / 51840.0D;

    d *= v;

    b -= d * 571.0D / 2488320.0D;

    d *= v;

    b += d * 163879.0D / 209018880.0D;

    d *= v;

    b += d * 5246819.0D / 75246796800.0D;

    d *= v;

    b -= d * 534703531.0D / 902961561600.0D;

    return z * b;
  }

  public static double J(double u, double z)
  {
    int i = (int)u;

    if ((i != u) && (z <= 0.0D)) return 0.0D;
    if (u == 0.5D) return Math.sqrt(2.0D / z / 3.141592653589793238462643383279D) * Math.sin(z);
    if (u == -0.5D) return Math.sqrt(2.0D / z / 3.141592653589793238462643383279D) * Math.cos(z);
    if (u == 1.5D) return Math.sqrt(2.0D / z / 3.141592653589793238462643383279D) * (Math.sin(z) / z - Math.cos(z));
    if (u == -1.5D) {
      return Math.sqrt(2.0D / z / 3.141592653589793238462643383279D) * (-Math.sin(z) - Math.cos(z) / z);
    }
    if (u == 2.5D) return Math.sqrt(2.0D / z / 3.141592653589793238462643383279D) * ((3.0D / z / z - 1.0D) * Math.sin(z) - 3.0D * Math.cos(z) / z);
    if (u == -2.5D) return Math.sqrt(2.0D / z / 3.141592653589793238462643383279D) * ((3.0D / z / z - 1.0D) * Math.cos(z) + 3.0D * Math.sin(z) / z);
    // Uses J_{-n} = (-1)^n J_n, so u = -3 flips the sign.
    if ((u == i) && (i < 0)) {
      if ((-i) % 2 == 1) return -Je(-u, z);
      return Je(-u, z);
    }
    if (u < 0.0D) return Jn(u, z);
    return Je(u, z);
  }

  public static double Je(double u, double z)
  {
    // Term j is c^j/(j!·Γ(u+j+1)) with c = -z²/4; terms 1 to 5 use running products gv, fj and cj,
    // later ones the ratio c/(j·(u+j)) with x = u + j, and the first term under 1e-10 is still
    // added after the loop.
    double c = -z * z * 0.25D;
    double cj = 1.0D;
    double d = 0.0D;

    double gv = gamma(u + 1.0D);

    double t0 = 1.0D / gv;
    double t = t0;
    double t1 = 0.0D;
    double x = u;
    double fj = 1.0D;
    int j = 0;
    do { d += t;

      j++;
      x += 1.0D;

      if (j > 5) t = c / x / j * t;
      else {
        gv *= x;
        fj *= j;
        cj *= c;
        t = cj / gv / fj;
      }
      t1 = Math.abs(t);
    }while (t1 > 1.0E-010D);
    d += t;

    return d * Math.pow(z * 0.5D, u);
  }

  private static double Jn(double u, double z)
  {
    double c = -z * z * 0.25D;
    double cj = 1.0D;
    double d = 0.0D;

    double gv = gamma(u + 1.0D);
    double t0 = 1.0D / gv;
    double t = t0;
    d = t0;
    double d0 = 0.0D;

    double fj = 1.0D;
    double x = u + 1.0D;

    int j = 0;
    int i = (int)u;
    i *= 2;

    // Terms j = 1..k1 are computed directly, e.g. k1 = 4 for u = -3.5; the ratio loop then starts
    // at max(k1, 0) + 1, so j is never 0.
    int k1 = 10 + i;
    int j0 = 1;
    for (j = j0; j <= k1; j++) {
      gv = gamma(x += 1.0D);

      fj *= j;
      cj *= c;
      t = cj / gv / fj;
      d += t;
    }
    j = Math.max(k1, 0) + 1;
    x = u + j;

    do
    {
      t = c / x / j * t;
      d += t;
      x += 1.0D;

      j++;

      d0 = Math.abs(t);
    }while (d0 > 1.0E-010D);
    return d * Math.pow(z * 0.5D, u);
  }
}
