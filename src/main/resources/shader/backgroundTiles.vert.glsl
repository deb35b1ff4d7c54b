// Background tiles: passes the vertex and its texture coordinate on.
void main()
{
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_Position = ftransform();
}
