package ch.velrerio.expomelfapp.utility;

/**
 * Unnormalised discrete Fourier transform (radix-2 Cooley-Tukey): a sine of amplitude A that
 * falls in one bin gives magnitude A * N / 2 there.
 */
public class FFT {

    /**
     * The length of x must be a power of two.
     */
    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        if (n % 2 != 0) {
            throw new IllegalArgumentException("FFT length " + n + " is not a power of two");
        }

        Complex[] even = new Complex[n / 2];
        Complex[] odd = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            even[k] = x[2 * k];
            odd[k] = x[2 * k + 1];
        }
        Complex[] evenResult = fft(even);
        Complex[] oddResult = fft(odd);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * Math.PI * k / n;
            Complex twiddled = new Complex(Math.cos(angle), Math.sin(angle)).times(oddResult[k]);
            y[k] = evenResult[k].plus(twiddled);
            y[k + n / 2] = evenResult[k].minus(twiddled);
        }
        return y;
    }
}
