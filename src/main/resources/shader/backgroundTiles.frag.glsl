// Background tiles: the ground colour texture, shaded by the noise texture.
uniform sampler2D tex_Color;
uniform sampler2D tex_Noise;

void main()
{
	vec4 color = texture2D(tex_Color, fract(gl_TexCoord[0].st));
	vec4 noise = texture2D(tex_Noise, gl_TexCoord[0].st);
	gl_FragColor = vec4(color.rgb * noise.r, color.a);
}
