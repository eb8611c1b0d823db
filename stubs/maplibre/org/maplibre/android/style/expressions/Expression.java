// Stand-in for MapLibre's native renderer: expressions are kept as their operator and arguments.
package org.maplibre.android.style.expressions;

import java.util.Arrays;
import java.util.List;

public class Expression {
    public final String operator;
    public final List<Object> arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = Arrays.asList(arguments);
    }

    public static Expression get(String key) { return new Expression("get", key); }
    public static Expression heatmapDensity() { return new Expression("heatmap-density"); }
    public static Expression toNumber(Expression input) { return new Expression("to-number", input); }
    public static Interpolator linear() { return new Interpolator("linear"); }
    public static Stop stop(Object input, Object output) { return new Stop(input, output); }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        Object[] args = new Object[stops.length + 2];
        args[0] = interpolation;
        args[1] = number;
        System.arraycopy(stops, 0, args, 2, stops.length);
        return new Expression("interpolate", args);
    }

    public static class Interpolator extends Expression {
        Interpolator(String type) {
            super(type);
        }
    }

    public static class Stop {
        public final Object input;
        public final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
