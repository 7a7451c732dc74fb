// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.renderer.v2.macro.basic.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Accepts a CSS colour name or a hex colour #rgb / #rrggbb.
 */
public class ColorStyleValidator {

    private static final ColorStyleValidator INSTANCE = new ColorStyleValidator();

    private static final Pattern HEX = Pattern.compile("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6})");

    private static final Set<String> NAMES = new HashSet<>(Arrays.asList((
            "aliceblue antiquewhite aqua aquamarine azure beige bisque black blanchedalmond blue blueviolet brown "
            + "burlywood cadetblue chartreuse chocolate coral cornflowerblue cornsilk crimson cyan darkblue darkcyan "
            + "darkgoldenrod darkgray darkgreen darkgrey darkkhaki darkmagenta darkolivegreen darkorange darkorchid "
            + "darkred darksalmon darkseagreen darkslateblue darkslategray darkslategrey darkturquoise darkviolet "
            + "deeppink deepskyblue dimgray dimgrey dodgerblue firebrick floralwhite forestgreen fuchsia gainsboro "
            + "ghostwhite gold goldenrod gray green greenyellow grey honeydew hotpink indianred indigo ivory khaki "
            + "lavender lavenderblush lawngreen lemonchiffon lightblue lightcoral lightcyan lightgoldenrodyellow "
            + "lightgray lightgreen lightgrey lightpink lightsalmon lightseagreen lightskyblue lightslategray "
            + "lightslategrey lightsteelblue lightyellow lime limegreen linen magenta maroon mediumaquamarine "
            + "mediumblue mediumorchid mediumpurple mediumseagreen mediumslateblue mediumspringgreen "
            + "mediumturquoise mediumvioletred midnightblue mintcream mistyrose moccasin navajowhite navy oldlace "
            + "olive olivedrab orange orangered orchid palegoldenrod palegreen paleturquoise palevioletred "
            + "papayawhip peachpuff peru pink plum powderblue purple rebeccapurple red rosybrown royalblue "
            + "saddlebrown salmon sandybrown seagreen seashell sienna silver skyblue slateblue slategray slategrey "
            + "snow springgreen steelblue tan teal thistle tomato turquoise violet wheat white whitesmoke yellow "
            + "yellowgreen").split(" ")));

    public static ColorStyleValidator getInstance() {
        return INSTANCE;
    }

    public void assertValid(String color) throws MacroParameterValidationException {
        if (color == null || !(HEX.matcher(color).matches() || NAMES.contains(color.toLowerCase(Locale.ROOT)))) {
            throw new MacroParameterValidationException("Invalid colour: " + color);
        }
    }
}
