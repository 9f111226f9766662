// Text size of the conjugation page: escalaLetra(n) with n from 1 (smallest) to 9 (largest).
function escalaLetra(n) {
    document.body.style.fontSize = (60 + 15 * n) + '%';
}
