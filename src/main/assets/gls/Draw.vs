// Scene pass: eye-space normal, texture coordinate and the position in the light's clip space.
attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexture;
uniform mat4 uModelViewMatrix;
uniform mat4 uProjectionMatrix;
uniform mat4 uNormalMatrix;
uniform mat4 uDepthMVPMatrix;
varying vec3 vNormal;
varying vec2 vTexture;
varying vec4 vShadowCoord;

void main() {
	vNormal = (uNormalMatrix * vec4(aNormal, 0.0)).xyz;
	vTexture = aTexture;
	vShadowCoord = uDepthMVPMatrix * aPosition;
	gl_Position = uProjectionMatrix * uModelViewMatrix * aPosition;
}
