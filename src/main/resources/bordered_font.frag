#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_newAlpha;

// About one texel of the 256 x 128 font page
const vec2 offset = vec2(0.004, 0.008);

void main() {
    float glyph = texture2D(u_texture, v_texCoords).a;
    float border = max(
        max(texture2D(u_texture, v_texCoords + vec2(offset.x, 0.0)).a, texture2D(u_texture, v_texCoords - vec2(offset.x, 0.0)).a),
        max(texture2D(u_texture, v_texCoords + vec2(0.0, offset.y)).a, texture2D(u_texture, v_texCoords - vec2(0.0, offset.y)).a));
    vec3 color = mix(vec3(0.1, 0.1, 0.15), v_color.rgb, glyph);
    gl_FragColor = vec4(color, max(glyph, border) * v_color.a * u_newAlpha);
}
