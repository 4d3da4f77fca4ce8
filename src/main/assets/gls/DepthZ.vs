// Depth pass with GL_OES_depth_texture: only depth is kept.
attribute vec4 aPosition;
uniform mat4 uMVPMatrix;

void main() {
	gl_Position = uMVPMatrix * aPosition;
}
