/*
 * Immutable complex number in which every operation returns a new instance, so FFT can safely use
 * one even result in two outputs.
 */
package ch.velrerio.expomelfapp.utility;

/**
 * Immutable complex number, as used by FFT.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    /**
     * (a+bi)(c+di) = (ac-bd) + (ad+bc)i; for example i times i gives -1 + 0i.
     */
    public Complex times(Complex b) {
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    /**
     * Magnitude, e.g. 3 + 4i gives 5.
     */
    public double abs() {
        return Math.hypot(re, im);
    }
}
