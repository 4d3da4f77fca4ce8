// 2-D pass in pixels.
attribute vec4 aPosition;
attribute vec2 aTexture;
uniform mat4 uModelViewMatrix;
uniform mat4 uProjectionMatrix;
varying vec2 vTexture;

void main() {
	vTexture = aTexture;
	gl_Position = uProjectionMatrix * uModelViewMatrix * aPosition;
}
